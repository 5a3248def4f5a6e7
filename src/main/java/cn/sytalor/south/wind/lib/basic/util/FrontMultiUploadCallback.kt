/*
 * Callback for a multi-file upload: success flag, result list, reason and position.
 */
package cn.sytalor.south.wind.lib.basic.util

import java.util.ArrayList

/**
 * @description        ：前端直传回调
 */

interface FrontMultiUploadCallback {
    fun callback(isSuccess: Boolean, result: ArrayList<String>?, reason: String?, position: Int?)
}
