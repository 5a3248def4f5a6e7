/*
 * Request whose body holds just the common role and clinic fields.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class ObtainAccountInfoReq : BaseApiReq() {

    init {
        initBody(BaseApiBody())
    }

}
