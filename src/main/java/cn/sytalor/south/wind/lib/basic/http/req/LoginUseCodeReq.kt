/*
 * Login request whose body sends the phone number and the code, together with the role id read
 * from stored PORTAL_ID at construction.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

/**
 * 用途: 手机号+验证码登录
 */
class LoginUseCodeReq(mobile: String, code: String) : BaseApiReq() {
    private class Body(
            //手机号
            val mobile: String,
            //验证码
            val code: String
    ) : BaseApiBody()

    init {
        initBody(Body(mobile, code))
    }
}
