/*
 * A listener that receives the commodity whose image was tapped.
 */
package cn.sytalor.pharmacist.feature.recommend

import cn.sytalor.south.wind.lib.basic.http.resp.RecommendCommodityItem

interface WatchCommodityCallback {
    fun callback(item : RecommendCommodityItem)
}
