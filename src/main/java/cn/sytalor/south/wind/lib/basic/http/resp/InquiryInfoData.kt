package cn.sytalor.south.wind.lib.basic.http.resp

/**
 * @description 问诊服务订单详情
 */
class InquiryInfoData {
    /**
     * 订单编号
     */
    var orderId: String? =null

    /**
     * 用户ID（uuid）
     */
    var userId: String? =null

    /**
     * 服务项目（就诊类型）601图文 602电话
     */
    var visitType: String? =null

    /**
     * 订单状态code
     */
    var orderState: String? =null

    /**
     * 订单状态名称，例如进行中、已关闭、已完成等
     */
    var orderStateName : String?  =null

    /**
     * 成功呼叫次数
     */
    var successfulCalledCount  : String?  =null

    /**
     * 是否申请开通（0未开通 1已开通 2开通中）
     */
    var isApplyTime  : String?  =null

    /**
     * 是否已评价 0 否 1是
     */
    var isEvaruated  : String?  =null

    /**
     * 结束时间
     */
    var endTime  : String?  =null

    /**
     * 服务日期
     */
    var serviceTime  : String?  =null

    /**
     * 剩余天数
     */
    var countTime  : String?  =null
    /**
     * 审方状态（6药品调剂状态：7已开方 8审核未通过 9退款 10申诉 11已驳回）
     */
    var rxAuditState  : String?  =null
    /**
     * 药房处方id（rxId）
     */
    var rxId  : String?  =null
    /**
     * 就诊id（visitId 关联就诊表中的 guid）
     */
    var visitId  : String?  =null
    /**
     * 主诉
     */
    var mainSuit  : String?  =null
    /**
     * 过敏史
     */
    var drugAllergy  : String?  =null
    /**
     * 病人id（patientId）
     */
    var patientId  : String?  =null
    /**
     * 病人名称
     */
    var patientName  : String?  =null
    /**
     * 性别名称
     */
    var patientSex  : String?  =null
    /**
     * 年龄
     */
    var patientAge  : String?  =null
    /**
     * 病人手机号码（loginId）
     */
    var patientPhone  : String?  =null
    /**
     * 患者头像（病人头像路径 patientImageUrl）
     */
    var patientAvatarUrl  : String?  =null
    /**
     * 医生id
     */
    var doctorId  : String?  =null
    /**
     * 医生名称
     */
    var doctorName  : String?  =null
    /**
     * 医生头像路径（doctorImageUrl）
     */
    var doctorImageUrl  : String?  =null
}
