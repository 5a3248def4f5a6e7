package cn.sytalor.south.wind.lib.basic.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

/**
 * @description 获取处方列表 返回信息都在这里
 */
class GetPrescriptionsResp(
    val data: PrescriptionData?
): BaseApiResp()
