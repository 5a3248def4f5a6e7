package cn.sytalor.south.wind.lib.basic.events

/**
 * A system message 101: a doctor has accepted the order.
 */
class DoctorReceiverOrderEvent(val orderId: String?)
