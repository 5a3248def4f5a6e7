/*
 * Request that sends a prescription id, a pass flag and an optional reason in its body, alongside
 * the common body fields.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class CheckPrescriptionReq(presId: String, isPass: Int, reason: String?) : BaseApiReq() {

    private class Body(
            val presId: String,
            val isPass: Int,
            val reason: String?
    ) : BaseApiBody()

    init {
        initBody(Body(presId, isPass, reason))
    }

}
