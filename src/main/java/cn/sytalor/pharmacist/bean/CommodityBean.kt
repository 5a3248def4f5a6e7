/*
 * Commodity entry holding a name, an optional image path, tags and a selection flag that starts
 * false.
 */
package cn.sytalor.pharmacist.bean

data class CommodityBean (val name :String,
                          val imgPath : String?,
                          var tagList : List<String> ?,
                          var isSelected : Boolean = false
)
