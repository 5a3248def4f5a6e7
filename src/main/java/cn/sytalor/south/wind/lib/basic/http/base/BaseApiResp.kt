/*
 * Shared response status: code "0" means success, "-10" means the token is invalid and is
 * broadcast, and an empty message falls back to a fixed error text.
 */
package cn.sytalor.south.wind.lib.basic.http.base

import cn.sytalor.http.lib.interfaces.IResponse
import cn.sytalor.south.wind.lib.basic.events.TokenInvalidEvent
import org.greenrobot.eventbus.EventBus

open class BaseApiResp : IResponse {
    var code: String? = null
    var message: String? = null
    var responseTime: String? = null

    /**
     * Posts a TokenInvalidEvent on every call that sees "-10".
     */
    override fun isOtherCode(): Boolean {
        return if ("-10" == code) {
            // token无效
            EventBus.getDefault().post(TokenInvalidEvent())
            true
        } else {
            false
        }
    }

    override fun isSuccess(): Boolean {
        return "0" == code
    }

    override fun getDetailMsg(): String? {
        return if (message.isNullOrEmpty()) {
            "服务器内部异常，请稍后重试"
        } else {
            message
        }
    }

}
