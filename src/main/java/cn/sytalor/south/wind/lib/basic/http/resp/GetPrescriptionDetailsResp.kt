package cn.sytalor.south.wind.lib.basic.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

/**
 * @description 获取处方详情
 */
class GetPrescriptionDetailsResp(
    var data: PrescriptionDetailData?
): BaseApiResp()
