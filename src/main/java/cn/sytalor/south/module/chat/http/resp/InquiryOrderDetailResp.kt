/*
 * Holds the response for one inquiry order's detail: a BaseApiResp subclass whose nullable data
 * carries order, visit, doctor, patient and prescription fields. Each Data field is a nullable
 * String that defaults to null, so a value may be missing even when data is present.
 */
package cn.sytalor.south.module.chat.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

class InquiryOrderDetailResp(val data: Data?) : BaseApiResp() {

    /**
     * Counts, ages and times are also kept as Strings, so callers must parse them and handle null
     * or unparsable text before doing arithmetic or comparisons.
     */
    class Data {

        var orderId: String? = null               //订单Id
        var visitId: String? = null               //就诊Id
        var visitType: String? = null             //就诊类型
        var orderState: String? = null            //订单状态
        var orderStateName: String? = null
        var doctorName: String? = null
        var doctorId: String? = null
        var doctorImageUrl: String? = null
        var isEvaruated: String? = null
        var countTime: String? = null     // 资源预计接诊时长
        /**
         * endTime and serviceTime are both plain strings, so any remaining-time display has to
         * parse and subtract them itself.
         */
        var endTime: String? = null       // 预计回复接诊时间
        var serviceTime: String? = null   // 系统当前时间
        var isApplyTime: String? = null   // 患者是否申请时间

        var userId: String? = null
        var patientId: String? = null
        var patientName: String? = null        //患者姓名
        var patientSex: String? = null         //患者性别
        var patientAge: String? = null         //患者年龄
        var patientAvatarUrl: String? = null   //患者头像url
        var patientPhone:String? =null        //患者电话

        var mainSuit:String? =null   //主诉
        var drugAllergy:String? =null   //药物过敏

        var successfulCalledCount: String? = null   //患者被接诊总次数
        var rxId: String? = null   //处方Id
        var rxAuditState: String? = null   //处方审核状态
    }

}
