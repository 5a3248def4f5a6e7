package cn.sytalor.south.wind.lib.basic.events

/**
 * A system message 106: the advance dispatch of the order is finished.
 */
class AdvanceSendOrdersFinishEvent(val orderId: String?)
