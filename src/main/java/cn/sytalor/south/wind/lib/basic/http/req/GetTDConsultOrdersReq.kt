/*
 * Request whose body carries a tab index string with the common role and clinic fields.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class GetTDConsultOrdersReq(tabIndex: String) : BaseApiReq() {
    private inner class Body(
            val tabIndex: String
    ) : BaseApiBody()


    init {
        initBody(Body(tabIndex))
    }

}
