/*
 * Serializable pair of info and time strings that only the class itself can set.
 */
package cn.sytalor.pharmacist.bean

import java.io.Serializable

class RxCheckInfo : Serializable {
    var info: String? = null
        private set
    var time: String? = null
        private set
}
