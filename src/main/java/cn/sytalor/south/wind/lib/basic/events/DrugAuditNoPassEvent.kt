package cn.sytalor.south.wind.lib.basic.events

/**
 * A system message 502: the pharmacist's audit of the order's prescription failed.
 */
class DrugAuditNoPassEvent(val orderId: String?)
