package cn.sytalor.south.wind.lib.basic.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

/**
 * 获取账号信息
 */
class ObtainAccountInfoResp(
    val data: AccountInfoData?
):BaseApiResp()
