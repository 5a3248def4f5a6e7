package cn.sytalor.south.wind.lib.basic.events

/**
 * A chat or system message 52 or 202: the consultation of the order has ended.
 */
class EndOfDiagnoseEvent(val orderId: String?)
