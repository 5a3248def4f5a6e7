/*
 * Response whose data, a list of MsgCenterBean, stays null until assigned.
 */
package cn.sytalor.pharmacist.http.resp

import cn.sytalor.pharmacist.bean.MsgCenterBean
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

class GetMsgCenterListResp : BaseApiResp() {
   var data: List<MsgCenterBean>? = null
}
