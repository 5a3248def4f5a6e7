/*
 * One consultation order: order ids and status, creation and countdown times, unread count, last
 * message, patient details, inquiry type, main complaint and prescription number.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import java.io.Serializable

class TDConsultOrderItem : Serializable {

    val userId: String? = null
    val patientId: String? = null
    val orderId: String? = null
    var orderStatus: String? = null
    val orderStatusName: String? = null
    var orderCreateTime: String? = null
    var countTime: String? = null
    /**
     * The count starts at 0 and is writable, so it can be changed in place.
     */
    var unreadCount: Int = 0
    var lastMsg: String? = ""
    /**
     * Defaults to 15 * 60, which is 900, and has no setter.
     */
    val timeout: Int = 15 * 60
    val patientName: String? = null
    val patientSex: String? = null
    val patientAge: String? = null
    val patientAvatarUrl: String? = null
    /**
     * -1L stands for a creation time that has not been set.
     */
    var createTimeLong:Long = -1L
    val inquiryType:String? = null
    val inquiryTypeName:String? = null
    val mainSuit:String? = null
    val rxNum:String? = null
}
