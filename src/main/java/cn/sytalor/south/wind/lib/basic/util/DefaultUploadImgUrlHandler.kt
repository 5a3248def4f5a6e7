/*
 * Extracts data.uploadFilePath from upload responses whose code is the string "0". It returns null
 * instead of a partial result when anything fails.
 */
package cn.sytalor.south.wind.lib.basic.util

import android.text.TextUtils

import java.util.ArrayList

import org.json.JSONObject

object DefaultUploadImgUrlHandler {

    /**
     * 默认的处理响应格式为下面这种类型的数据
     * {"code":"0","data":{"uploadFilePath":"..."},
     *      "message":"操作成功"}
     * 解析路径：data->uploadFilePath
     *
     */


    @JvmStatic
    fun handleUrl(source: List<String>): ArrayList<String>? {
        // All or nothing: an unparsable item, a code other than "0", or a missing or empty path
        // makes the whole result null and discards paths already collected. An empty source gives
        // an empty list.
        val uploadList = ArrayList<String>()
        //接口返回的是json格式的数组数据
        //[
        // {"code":"0","data":{"uploadFilePath":"..."},"message":"操作成功"},
        // {"code":"0","data":{"uploadFilePath":"..."},"message":"操作成功"},
        // {"code":"0","data":{"uploadFilePath":"..."},"message":"操作成功"}
        // ]
        for (item in source) {
            try {
                val jsonObject = JSONObject(item)
                val result = jsonObject.optString("code")
                if ("0" == result) {
                    val dataObj = jsonObject.optJSONObject("data")
                    //如果data返回的uploadFilePath为空的话，就返回null
                    val uploadFilePath = dataObj?.optString("uploadFilePath") ?: ""
                    if (!TextUtils.isEmpty(uploadFilePath)) {
                        uploadList.add(uploadFilePath)
                    } else {
                        return null
                    }
                } else {
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }
        return uploadList
    }

    @JvmStatic
    fun handleUrl(source: String): String? {
        // A code other than "0", an empty path or a parse error all end in null.
        try {
            val json = JSONObject(source)
            if ("0" == json.optString("code")) {
                val data = json.optJSONObject("data")
                val imgUrl = data?.optString("uploadFilePath") ?: ""
                if (!TextUtils.isEmpty(imgUrl)) {
                    return imgUrl
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

}
