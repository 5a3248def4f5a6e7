/*
 * Response carrying a nullable VersionCheckData, which decides whether an update is needed.
 */
package cn.sytalor.pharmacist.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

class VersionCheckResp(val data: VersionCheckData?) : BaseApiResp()
