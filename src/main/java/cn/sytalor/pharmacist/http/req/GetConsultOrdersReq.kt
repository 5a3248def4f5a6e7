/*
 * Builds a paged request: init wraps the given page number in a body that always asks for 20 items
 * per page.
 */
package cn.sytalor.pharmacist.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class GetConsultOrdersReq(pageNumber: Int) : BaseApiReq() {
    init {
        initBody(Body(pageNumber))
    }

    private inner class Body(
        val pageNumber: Int,
    ) : BaseApiBody() {
        val pageSize = 20
    }
}
