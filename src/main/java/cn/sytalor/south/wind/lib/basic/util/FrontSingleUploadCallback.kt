/*
 * Callback for a single upload: success flag, result string and reason.
 */
package cn.sytalor.south.wind.lib.basic.util

interface FrontSingleUploadCallback {
    fun callback(isSuccess: Boolean, result: String?, reason: String?)
}
