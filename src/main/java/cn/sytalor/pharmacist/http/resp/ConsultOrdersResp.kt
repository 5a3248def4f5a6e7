/*
 * Response type carrying a nullable list of order items as its data.
 */
package cn.sytalor.pharmacist.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

class ConsultOrdersResp(val data: List<ConsultOrderItem>?) : BaseApiResp()
