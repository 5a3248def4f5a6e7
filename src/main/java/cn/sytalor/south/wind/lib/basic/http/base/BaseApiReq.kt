/*
 * Base for outgoing requests: each instance builds a header from the stored token, the current
 * time and the app version, plus a body that subclasses replace through initBody from their init
 * blocks.
 */
package cn.sytalor.south.wind.lib.basic.http.base

import cn.sytalor.core.util.CoreAppInfoUtil
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class BaseApiReq {
    private val header: Header = Header()
    var body: Any? = BaseApiBody()
        set(value) {
            field = value
        }

    @Suppress("MemberVisibilityCanPrivate")
    class Header {
        /**
         * Falls back to guest when TOKEN (saved at login) is unset.
         */
        var token: String = SharedPreferenceUtil.getString("TOKEN", "guest")

        /**
         * Fixed at construction, so a reused request keeps its creation time.
         */
        private val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss", Locale.CANADA).format(Date())

        private val version: String = CoreAppInfoUtil.getVersionName()

        private val osType: String = "android"

    }

    fun initBody(body: Any) {
        this.body = body
    }

}
