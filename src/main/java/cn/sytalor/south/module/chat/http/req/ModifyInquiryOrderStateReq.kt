/*
 * Builds the request that changes an inquiry order's status by wrapping the order id and the new
 * status in a private body passed to initBody.
 */
package cn.sytalor.south.module.chat.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class ModifyInquiryOrderStateReq(orderId: String, orderStatus: String) : BaseApiReq() {
    init {
        initBody(Body(orderId, orderStatus))
    }

    private class Body(val orderId: String,
                       val orderStatus: String) : BaseApiBody()
}
