/*
 * Opens frequently used H5 pages in HybridActivity with an empty title, building each URL from the
 * configured HTTP prefix plus /nfysH5 and, for product pages, the saved token and portal ID.
 */
package cn.sytalor.south.wind.lib.basic.util

import android.app.Activity

import cn.sytalor.south.wind.lib.basic.http.configs.ApiServiceConfig
import cn.sytalor.south.wind.lib.basic.hybrid.HybridActivity

import kotlin.jvm.JvmStatic

/**
 *
 *  描    述：主要功能，为某些常用的 跳转到H5页而设计的方便相应跳转
 **/

object H5PageQuickJumpUtil {

    /**
     * URL 前缀
     */
    private fun getUrlPrefix(): String {
        return "${ApiServiceConfig.instance.getHttpPrefix()}/nfysH5"
    }

    /**
     * 从H5页返回首页要用到的一些公用参数
     */
    private fun commQuery(): String {
        val token = SharedPreferenceUtil.getString("TOKEN", "")
        val userID = SharedPreferenceUtil.getString("PORTAL_ID", "")
        // Missing keys give empty values, as in token=&userId=; the values are inserted as they
        // are, without URL encoding.
        return String.format("token=%s&userId=%s", token, userID)
    }

    /**
     * 跳转到处方详情页
     * @param activity 来源
     * @param orderId 订单ID
     */
    @JvmStatic
    fun jumpRxDetailPage(activity: Activity?, orderId: String?) {
        // A null orderId is formatted as the text null in the query.
        HybridActivity.startCurrentAct(activity, "", String.format("%s/prescriptionDetail?orderId=%s", getUrlPrefix(), orderId))
    }

    /**
     * 跳转到商品详情页
     * @param activity 来源
     * @param shareUserId 分享用户ID
     * @param goodsId 商品ID
     * @param columnId 栏目ID
     */
    @JvmStatic
    fun jumpGoodsDetailPage(activity: Activity?, goodsId: String?, shareUserId: String? = null, columnId: String? = "-1") {
        // A null or blank columnId becomes -1, and a null shareUserId falls back to PORTAL_ID;
        // e.g. goodsId 7 with the defaults and PORTAL_ID u1 gives
        // .../nfysH5/productDetail/-1/7/u1?token=...&userId=u1.
        HybridActivity.startCurrentAct(activity, "", String.format("%s/productDetail/%s/%s/%s?%s", getUrlPrefix(), if (columnId.isNullOrBlank()) "-1" else columnId, goodsId, shareUserId
                ?: SharedPreferenceUtil.getString("PORTAL_ID"), commQuery()))
    }

}
