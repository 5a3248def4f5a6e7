/*
 * Request for one prescription; the constructor's precId is sent under the body field presId.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class GetPrescriptionDetailsReq(precId: String) : BaseApiReq() {

    private class Body(
            val presId: String
    ) : BaseApiBody()

    init {
        initBody(Body(precId))
    }

}
