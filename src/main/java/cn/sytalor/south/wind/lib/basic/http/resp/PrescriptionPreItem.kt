/*
 * Summary row for one prescription: patient, state, main complaint and time fields, all nullable
 * strings apart from the numeric creation time.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import java.io.Serializable

class PrescriptionPreItem : Serializable {
    var patientAvatar: String? = null
    var patientName: String? = null
    var patientPhone: String? = null
    var presId: String? = null
    var presState: String? = null
    var presStateName: String? = null
    var mainSuit: String? = null
    var createTime: String? = null
    /**
     * A Long field cannot be null here, so -1L stands for a creation time that has not been set.
     */
    var createTimeLong: Long = -1L
    var countTime: String? = null
}
