package cn.sytalor.south.wind.lib.basic.http.resp

import java.io.Serializable

/**
 * @description 根据处方id获取处方详情   药品列表数据
 */
class DrugItem : Serializable {
    /**
     * 数量
     */
    var totalCount: Int? = null

    /**
     * 规格
     */
    var spec: String? = null

    /**
     * 药品名称
     */
    var drugName: String? = null

    /**
     * 单次用量
     */
    var dosage: String? = null

    /**
     * 单位
     */
    var unitName: String? = null

    /**
     * 用法（口服）
     */
    var usage: String? = null

    /**
     * 货品包装
     */
    var pack: String? = null

    /**
     * 药品单位：片 粒 袋 盒
     */
    var packUnitName: String? = ""
}
