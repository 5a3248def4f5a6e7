/*
 * Carries the success flag of a check code reply. The flag is nullable and defaults to false.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

class GetCheckCodeData(
    val isSuccess: Boolean? = false
)
