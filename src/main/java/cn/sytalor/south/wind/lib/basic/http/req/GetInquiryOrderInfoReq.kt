/*
 * Request whose body carries one order id beside the common role and clinic fields.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class GetInquiryOrderInfoReq(orderId: String) : BaseApiReq() {
    private inner class Body(
            val orderId: String
    ) : BaseApiBody()

    init {
        initBody(Body(orderId))
    }
}
