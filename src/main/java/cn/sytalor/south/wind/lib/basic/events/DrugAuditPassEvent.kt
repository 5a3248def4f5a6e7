package cn.sytalor.south.wind.lib.basic.events

/**
 * A system message 500: the pharmacist's audit of the order's prescription passed.
 */
class DrugAuditPassEvent(val orderId: String?)
