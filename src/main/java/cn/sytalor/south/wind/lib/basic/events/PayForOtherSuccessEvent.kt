package cn.sytalor.south.wind.lib.basic.events

/**
 * A system message 302: a payment made for the patient succeeded, for the prescription service
 * rxServiceId of type rxType, with the user's trade number.
 */
class PayForOtherSuccessEvent(val rxServiceId: String?, val rxType: String?, val userTradeNo: String?)
