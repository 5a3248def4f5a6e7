/*
 * Holds one order row in mutable fields; each string field starts empty but is nullable, so
 * readers still need null checks.
 */
package cn.sytalor.pharmacist.http.resp

class ConsultOrderItem {
    var inquiryType: String? = ""
    var localClockTime: Long = -1L
    var inquiryTypeName: String? = ""
    var lastMsg: String? = ""
    var orderCreateTime: String? = ""
    var orderId: String? = ""
    var orderStatus: String? = ""
    var orderStatusName: String? = ""
    var patientAvatarUrl: String? = ""
    var patientId: String? = ""
    var patientName: String? = ""
    var patientSex: String? = ""
    var patientAge: String? = ""
    var price: String? = ""
    var realPrice: String? = ""
    var userId: String? = ""
    /**
     * Read-only and fixed at 900; unlike the other fields it cannot be reassigned.
     */
    val timeout: Int = 900
    var unreadCount: Int = 0
    var mainSuit: String? = ""
}
