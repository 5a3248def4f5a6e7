/*
 * Builds a paged search request: the page size, current page and name are packed into a body
 * object, together with a fixed column id, and that body is handed to initBody during
 * construction.
 */
package cn.sytalor.south.wind.lib.basic.http.req

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiBody
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq

/**
 * @description 操作类目（必须）-药品：0000000046
 */
class SearchRecommendCommodityReq(
    size: Int,
    current: Int,
    name: String
): BaseApiReq() {

    init {
        initBody(Body(size, current, name))
    }

    private inner class Body (
        val size: Int,
        val current: Int,
        val name: String
    ): BaseApiBody() {
        /**
         * Every request gets this fixed value, and callers cannot change it because it is not a
         * constructor parameter.
         */
        val columnId = "0000000046"
    }
}
