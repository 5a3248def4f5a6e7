/*
 * Builds a request whose body carries three non-null setting strings in constructor order: mode,
 * visit sound mode, then hint mode.
 */
package cn.sytalor.pharmacist.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class SaveMsgSettingReq(mode: String, visitSoundMode: String, hintMode: String) : BaseApiReq() {
    init {
        initBody(Body(mode, visitSoundMode, hintMode))
    }

    private inner class Body(
        val mode: String,
        val visitSoundMode: String,
        val hintMode: String,
    ) : BaseApiBody()
}
