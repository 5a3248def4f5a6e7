/*
 * Three nullable setting strings, readable anywhere but settable only inside this class.
 */
package cn.sytalor.pharmacist.http.resp

class MsgSettingData {
    var mode: String? = null
        private set
    var visitSoundMode: String? = null
        private set
    var hintMode: String? = null
        private set
}
