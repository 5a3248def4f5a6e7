/*
 * One recommended commodity: id, name, image, price, label, sales volumes, referrer and column
 * ids, plus a selection flag.
 */
package cn.sytalor.south.wind.lib.basic.http.resp

import java.io.Serializable

class RecommendCommodityItem : Serializable {
    /**
     * The text fields start as empty strings rather than null, so fresh instances display blank
     * values.
     */
    var id: String? = ""
    var name: String? = ""
    var imgUrl: String? = ""
    var commoditySalesBase: String? = ""
    var realVolume: String? = ""
    var price: String? = ""
    var label: String? = ""
    var isSelected: Boolean = false

    var sumVolume: String? = ""
    var referrerId: String = ""
    var columnId:String = ""
    /**
     * The result shows every field except referrerId and columnId.
     */
    override fun toString(): String {
        return "RecommendCommodityItem(id=$id, name=$name, imgUrl=$imgUrl, commoditySalesBase=$commoditySalesBase, realVolume=$realVolume, price=$price, label=$label, isSelected=$isSelected, sumVolume=$sumVolume)"
    }
}
