package cn.sytalor.south.wind.lib.basic.events

/**
 * A system message 102: the doctor rejected the order or did not answer in time.
 */
class DoctorRejectOrderEvent(val orderId: String?)
