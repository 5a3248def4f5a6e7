/*
 * Request sending only the common body fields, with no extra parameters.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class GetPrescriptionsReq : BaseApiReq() {

    init {
        initBody(BaseApiBody())
    }

}
