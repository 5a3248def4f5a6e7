package cn.sytalor.south.wind.lib.basic.http.resp

import java.io.Serializable

/**
 * @description 获取处方列表 返回信息细节 最终需要获取的数据都在这
 */
class PrescriptionData (
    /**
     * 处方列表
     */
    var prescriptions: List<PrescriptionPreItem>?,
    var timeOut:Long?=0
): Serializable
