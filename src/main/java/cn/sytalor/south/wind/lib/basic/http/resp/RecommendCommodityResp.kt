/*
 * Response type that adds a nullable payload of recommended commodity records to the BaseApiResp
 * fields.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

class RecommendCommodityResp(
        val data: RecommednCommodityData?
) : BaseApiResp()
