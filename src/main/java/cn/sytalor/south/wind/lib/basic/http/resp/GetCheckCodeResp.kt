/*
 * Wraps the check code data in the shared response base type.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

/**
 * As a data class, its generated equals and toString use only data, not any inherited fields.
 */
data class GetCheckCodeResp(
    val data: GetCheckCodeData?
): BaseApiResp()
