/*
 * Holds key strings for passing chat contact, order and doctor ids.
 */
package cn.sytalor.south.module.chat.consts

object
ChatEntrance {
    private val INTENT_PARAMS = "intent_params"
    const val KEY_CHAT_JID = "keyChatJid"
    const val KEY_ORDER_ID = "keyOrderId"
    const val KEY_DOCTOR_ID = "keyDoctorId"
}
