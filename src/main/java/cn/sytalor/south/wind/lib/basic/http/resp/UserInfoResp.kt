/*
 * Response type that adds a nullable SimpleUserInfoData payload to the BaseApiResp fields.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

class UserInfoResp(
        val data: SimpleUserInfoData?
) : BaseApiResp()
