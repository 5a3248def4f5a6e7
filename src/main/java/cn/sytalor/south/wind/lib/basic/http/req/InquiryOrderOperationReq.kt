/*
 * Request that performs an action on an inquiry order, sending the operation type and order id in
 * its body.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq
import kotlin.jvm.JvmStatic

/**
 * The public constructor also accepts type codes other than the two factory values.
 */
class InquiryOrderOperationReq(operationType: String, orderId: String) : BaseApiReq() {
    private class Body(
            /**
             * 操作类型，1-接受咨询，4-完成咨询
             */
            val operationType: String,
            val orderId: String
    ) : BaseApiBody()

    companion object {

        /**
         * JvmStatic lets Java callers use these factories as static methods on the class.
         */
        @JvmStatic
        fun finishConsult(orderId: String): InquiryOrderOperationReq {
            val type = "4"
            return InquiryOrderOperationReq(type, orderId)
        }


        @JvmStatic
        fun acceptConsult(orderId: String): InquiryOrderOperationReq {
            val type = "1"
            return InquiryOrderOperationReq(type, orderId)
        }
    }

    init {
        initBody(Body(operationType, orderId))
    }

}
