package cn.sytalor.jbridge.util

import android.util.Log
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Gson转换工具类
 */
class JbGsonUtil {

    /**
     * Shared by every call. Conversion settings are Gson's defaults.
     */
    companion object {
        var TAG: String = JbGsonUtil::class.java.simpleName

        var gson = Gson()


        /**
         * 对象转json
         * @param bean 实体对象
         * @return json字符串
         */
        fun bean2json(bean: Any?): String = gson.toJson(bean)

        /**
         * json转实体对象
         * @param json json数据
         * @param type 对象类型
         * @return 实体类，转换失败时为null
         */
        fun <T> json2bean(json: String?, type: Type?): T? {
            // Any parse or type failure is logged and turned into null, so callers cannot tell bad
            // input from a null result. A null json also yields null.
            return try {
                // T is erased here, so a mismatch between type and T shows up as a cast failure at
                // the caller, outside this try.
                gson.fromJson(json, type)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "json数据转实体类失败")
                null
            }
        }

    }

}
