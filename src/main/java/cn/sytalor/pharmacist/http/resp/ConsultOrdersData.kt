/*
 * Wraps a nullable list of order items in a Serializable holder.
 */
package cn.sytalor.pharmacist.http.resp

import java.io.Serializable

class ConsultOrdersData(val list: List<ConsultOrderItem>?) : Serializable
