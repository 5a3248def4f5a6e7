/*
 * Response carrying a nullable PrescriptionOrderDetailData as its data; callers must check it
 * before use.
 */
package cn.sytalor.pharmacist.http.resp

import cn.sytalor.pharmacist.bean.PrescriptionOrderDetailData
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

class PrescriptionOrderDetailResp(val data: PrescriptionOrderDetailData?) : BaseApiResp()
