/*
 * Response carrying nullable settings data in the MsgSettingData shape.
 */
package cn.sytalor.pharmacist.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

class GetMsgSettingResp(val data: MsgSettingData?) : BaseApiResp()
