/*
 * Builds the request that saves an answer to a system question, wrapping all four values in a
 * private body passed to initBody at construction.
 */
package cn.sytalor.south.module.chat.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class SaveSystemQuesAnswerReq(orderId: String, officeVisitQuestionId: String?, optionId: String, otherInfo: String?) : BaseApiReq() {
    init {
        initBody(Body(orderId, officeVisitQuestionId, optionId, otherInfo))
    }

    /**
     * The question id and the extra text may be null, while the order id and option id are
     * required.
     */
    private class Body(val orderId: String,
                       val officeVisitQuestionId: String?,
                       val optionId: String,
                       val otherInfo: String?) : BaseApiBody()
}
