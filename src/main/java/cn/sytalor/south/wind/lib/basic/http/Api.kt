package cn.sytalor.south.wind.lib.basic.http

import cn.sytalor.south.wind.lib.basic.http.base.OperationApiResp
import cn.sytalor.south.wind.lib.basic.http.req.CheckPrescriptionReq
import cn.sytalor.south.wind.lib.basic.http.req.GetCheckCodeReq
import cn.sytalor.south.wind.lib.basic.http.req.GetInquiryOrderInfoReq
import cn.sytalor.south.wind.lib.basic.http.req.GetPrescriptionDetailsReq
import cn.sytalor.south.wind.lib.basic.http.req.GetPrescriptionsReq
import cn.sytalor.south.wind.lib.basic.http.req.InquiryOrderOperationReq
import cn.sytalor.south.wind.lib.basic.http.req.LoginUseCodeReq
import cn.sytalor.south.wind.lib.basic.http.req.LoginUsePwReq
import cn.sytalor.south.wind.lib.basic.http.req.ObtainAccountInfoReq
import cn.sytalor.south.wind.lib.basic.http.req.QueryUserInfoByIdReq
import cn.sytalor.south.wind.lib.basic.http.req.SearchRecommendCommodityReq
import cn.sytalor.south.wind.lib.basic.http.resp.GetCheckCodeResp
import cn.sytalor.south.wind.lib.basic.http.resp.GetPrescriptionDetailsResp
import cn.sytalor.south.wind.lib.basic.http.resp.GetPrescriptionsResp
import cn.sytalor.south.wind.lib.basic.http.resp.InquiryOrderDetailResp
import cn.sytalor.south.wind.lib.basic.http.resp.LoginResp
import cn.sytalor.south.wind.lib.basic.http.resp.ObtainAccountInfoResp
import cn.sytalor.south.wind.lib.basic.http.resp.RecommendCommodityResp
import cn.sytalor.south.wind.lib.basic.http.resp.UserInfoResp

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface Api {

    @POST("/appService/sms/getCheckCode") //获取验证码
    fun getCheckCode(@Body req: GetCheckCodeReq): Observable<GetCheckCodeResp>

    @POST("/appService/employee/loginUseCode") //手机号+验证码登录
    fun loginUseCode(@Body req: LoginUseCodeReq): Observable<LoginResp>

    @POST("/appService/employee/loginUsePw") //账号+密码登录
    fun loginUsePw(@Body req: LoginUsePwReq): Observable<LoginResp>

    @POST("/appService/employee/getEmployeeInfo") //获取账号信息
    fun obtainUserInfo(@Body req: ObtainAccountInfoReq): Observable<ObtainAccountInfoResp>

    @POST("/appService/prescription/getPrescriptions") //待审核处方列表
    fun getPrescriptions(@Body req: GetPrescriptionsReq): Observable<GetPrescriptionsResp>

    @POST("/appService/prescription/getPrescriptionDetail") //处方详情
    fun getPrescriptionDetails(@Body req: GetPrescriptionDetailsReq): Observable<GetPrescriptionDetailsResp>

    @POST("/appService/prescription/checkPrescription") //审核处方
    fun checkPrescription(@Body req: CheckPrescriptionReq): Observable<OperationApiResp>

    @POST("/appService/commodity/searchRecommendCommodity") //搜索推荐商品
    fun searchRecommendCommodity(@Body req: SearchRecommendCommodityReq): Observable<RecommendCommodityResp>

    @POST("/appService/inquiryOrder/getInquiryOrderInfo") //问诊订单详情
    fun getInquiryOrderInfo(@Body req: GetInquiryOrderInfoReq): Observable<InquiryOrderDetailResp>

    @POST("/appService/inquiryOrder/inquiryOrderOperation") //问诊订单操作
    fun inquiryOrderOperation(@Body req: InquiryOrderOperationReq): Observable<OperationApiResp>

    @POST("/appService/user/queryUserInfoById") //用户信息
    fun queryUserInfo(@Body req: QueryUserInfoByIdReq): Observable<UserInfoResp>
}
