/*
 * Builds a request whose body carries only the given, possibly null, user id.
 */
package cn.sytalor.pharmacist.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class GetMessageReq(userId: String?) : BaseApiReq() {
    init {
        initBody(Body(userId))
    }

    class Body(
        val userId: String?
    )
}
