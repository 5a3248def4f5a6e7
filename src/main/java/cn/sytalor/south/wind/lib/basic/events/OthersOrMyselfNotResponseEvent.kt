package cn.sytalor.south.wind.lib.basic.events

/**
 * A system message 105: the doctor's service failed and the order was not taken.
 */
class OthersOrMyselfNotResponseEvent(val orderId: String?)
