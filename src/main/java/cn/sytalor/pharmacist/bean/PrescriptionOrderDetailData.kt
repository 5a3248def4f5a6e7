/*
 * Adds the prescription order detail fields to PrescriptionDetailData, all mutable and nullable.
 * Most start as null, and presHistory holds RxCheckInfo entries.
 */
package cn.sytalor.pharmacist.bean

import cn.sytalor.south.wind.lib.basic.http.resp.PrescriptionDetailData

class PrescriptionOrderDetailData :PrescriptionDetailData () {

    //====> 处方订单详情 Data
    var mainSuit: String? = null
    var mainSuitImgs: List<String>? = null
    var heartStatus: String? = null
    var tnbStatus: String? = null
    var otherDiseaseStatus: String? = null
    var renalStatus: String? = null
    var allergy: String? = null
    var hypertensionHis: String? = null
    var patientMobile: String? = null
    var doctorMobile: String? = null
    var patientIdCard: String? = null
    var createTime: String? = null
    var doctorId: String? = null
    var drugStore: String? = null
    var payType: String? = null
    var drugStoreEmp: String? = null
    var presHistory: List<RxCheckInfo>? = null
    var orderNum: String? = null
    //<==== 处方订单详情 Data

    var hasHypohepatia: String? = "0"
    var specificNation: String? = "0"

}
