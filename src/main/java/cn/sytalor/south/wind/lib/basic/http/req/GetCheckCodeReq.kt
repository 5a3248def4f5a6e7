/*
 * Request for a verification code; the constructor is private, so callers pick a purpose through
 * the companion factories, each fixing the codeType sent with the phone.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class GetCheckCodeReq private constructor(phone: String, codeType: String, userName: String = ""): BaseApiReq(){

    companion object {
        // 获取验证码 -- 1-登录，2-注册，3-修改密码，4-绑定新手机号
        private const val REGISTER: String = "2"
        private const val MODIFY_PW: String = "3"
        private const val LOGIN: String = "1"
        private const val BIND_PHONE_NUM: String = "4"

        /**
         * Each factory differs only in the codeType constant it passes; for example register sends
         * "2".
         */
        fun register(phone: String): GetCheckCodeReq {
            return GetCheckCodeReq(phone, REGISTER)
        }

        fun modifyPassword(phone: String): GetCheckCodeReq {
            return GetCheckCodeReq(phone, MODIFY_PW)
        }

        fun login(phone: String): GetCheckCodeReq {
            return GetCheckCodeReq(phone, LOGIN)
        }

        fun bindPhoneNumber(phone: String): GetCheckCodeReq {
            return GetCheckCodeReq(phone, BIND_PHONE_NUM)
        }
    }

    /**
     * Declared var but set only at construction; inherits the common role and clinic fields.
     */
    private class Body(
            var phone: String,
            var codeType: String
    ) : BaseApiBody()

    init {
        this.initBody(Body(phone, codeType))
    }
}
