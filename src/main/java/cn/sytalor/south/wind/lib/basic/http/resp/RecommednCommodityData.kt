/*
 * Wraps a read-only, nullable list of recommended commodity records.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import java.io.Serializable

class RecommednCommodityData : Serializable {
    val records: List<RecommendCommodityItem>? = null

}
