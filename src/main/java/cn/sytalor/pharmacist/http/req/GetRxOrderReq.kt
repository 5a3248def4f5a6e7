/*
 * Builds a paged request from the shared page body, setting both page number and size; size is 20
 * when omitted.
 */
package cn.sytalor.pharmacist.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiPageBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class GetRxOrderReq(pageNumber: Int, pageSize: Int = 20) : BaseApiReq() {
    init {
        initBody(BaseApiPageBody().apply {
            this.pageNumber = pageNumber
            this.pageSize = pageSize
        })
    }
}
