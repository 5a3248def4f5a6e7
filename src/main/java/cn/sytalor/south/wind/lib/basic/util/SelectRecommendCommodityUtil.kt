/*
 * Opens the recommendation activity, found by a class-name string within the caller's own package,
 * and delivers its result to the caller's onActivityResult under the given request code.
 */
package cn.sytalor.south.wind.lib.basic.util

import android.app.Activity
import android.content.ComponentName
import android.content.Intent

object SelectRecommendCommodityUtil {

    /**
     * 选择商品（药品）
     *
     * @param aty         上下文
     * @param requestCode 请求code，常量
     */
    @JvmStatic
    fun selectCommodity(aty: Activity, requestCode: Int) {
        try {
            val intent = Intent()

            intent.component = ComponentName(aty, "cn.sytalor.pharmacist.feature.recommend.RecommendCommodityActivity")
            aty.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
