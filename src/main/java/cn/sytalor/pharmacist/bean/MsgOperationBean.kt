/*
 * Immutable holder for a nullable message type, order id and service type.
 */
package cn.sytalor.pharmacist.bean

data class MsgOperationBean(val msgType: String?
                            , val orderId : String ?
                            , val serviceType : String?)
