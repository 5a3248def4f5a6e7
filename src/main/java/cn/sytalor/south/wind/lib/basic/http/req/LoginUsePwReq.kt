package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

/**
 * 用途: 账号+密码登录
 */
class LoginUsePwReq(account: String, password: String) : BaseApiReq() {
    private class Body(
            //账号
            val account: String,
            //密码
            val password: String
    ) : BaseApiBody()

    init {
        initBody(Body(account, password))
    }
}
