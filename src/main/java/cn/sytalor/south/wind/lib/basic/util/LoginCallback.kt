/*
 * Reports a login attempt's outcome as a success flag and a reason.
 */
package cn.sytalor.south.wind.lib.basic.util

interface LoginCallback {
    fun callback(isSuccess: Boolean, reason: String)
}
