/*
 * Builds a request whose body carries only an app code. Several codes are declared in the
 * companion object and the body takes the PHARMACIST one, so the request needs no arguments.
 */
package cn.sytalor.pharmacist.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class VersionCheckReq : BaseApiReq() {

    companion object {
        private const val DOCTOR = "nfys-yishi"
        private const val PHARMACIST = "nfys-yaoshi"
        private const val HEALTH_MANAGER = "nfys-jianguan"
        private const val DRUG_STORE = "nfys-yaodian"
        private const val CLIENT = "nfys-yonghu"
    }

    init {
        initBody(Body())
    }

    private inner class Body : BaseApiBody() {
        //药师端应用编码
        private val appCode = PHARMACIST
    }
}
