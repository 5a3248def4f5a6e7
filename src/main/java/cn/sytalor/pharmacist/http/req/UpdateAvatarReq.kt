/*
 * Builds a request whose body carries a single non-null avatar URL supplied to the constructor.
 */
package cn.sytalor.pharmacist.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

class UpdateAvatarReq(avatarUrl: String) : BaseApiReq() {
    init {
        initBody(Body(avatarUrl))
    }

    private inner class Body(
        val avatarUrl: String,
    ) : BaseApiBody()
}
