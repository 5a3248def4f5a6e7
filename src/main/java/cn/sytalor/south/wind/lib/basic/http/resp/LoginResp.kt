package cn.sytalor.south.wind.lib.basic.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

/**
 * 登录返回信息
 */
class LoginResp(
    val data: LoginData?
): BaseApiResp()
