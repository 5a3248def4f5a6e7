/*
 * Request looking up a user; the constructor's userId is sent under the body field accountId.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class QueryUserInfoByIdReq(userId: String) : BaseApiReq() {
    private inner class Body(
            val accountId: String
    ) : BaseApiBody()

    init {
        initBody(Body(userId))
    }

}
