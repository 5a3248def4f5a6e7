package cn.sytalor.south.wind.lib.basic.events

/**
 * A system message 200: the prescription of the order passed its audit.
 */
class RxAuditPassedEvent(val orderId: String?)
