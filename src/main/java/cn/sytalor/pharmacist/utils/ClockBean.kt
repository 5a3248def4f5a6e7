/*
 * Holds one countdown entry that ClockViewGroup reads from a view tag; the entry runs out once
 * elapsed time since createTime reaches timeOut.
 */
package cn.sytalor.pharmacist.utils

import java.io.Serializable

class ClockBean(
        val createTime: Long,//创建时间
        val timeOut: Long,//过期时间
        val position: Int,//位置
        val presId: String,
        val status: String
) : Serializable {
    /**
     * The status field is left out of this text.
     */
    override fun toString(): String {
        return "ClockBean(createTime=$createTime, timeOut=$timeOut, position=$position, presId='$presId')"
    }
}
