package cn.sytalor.south.wind.lib.basic.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

/**
 * 获取图文极速咨询近期记录（最近选择的医生）
 */
class GetTDConsultOrdersResp(
    val data: List<TDConsultOrderItem>?
): BaseApiResp()
