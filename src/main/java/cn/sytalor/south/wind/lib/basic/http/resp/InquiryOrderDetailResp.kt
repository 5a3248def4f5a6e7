package cn.sytalor.south.wind.lib.basic.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

/**
 * @description 问诊服务订单详情
 */
class InquiryOrderDetailResp(
    val data: InquiryInfoData?
): BaseApiResp()
