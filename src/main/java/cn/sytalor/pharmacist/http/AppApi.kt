/*
 * Declares the Retrofit service for the backend. Each method is a POST that sends its request
 * object as the body and returns an RxJava Observable of the response type. Retrofit runs the
 * request only once that Observable is subscribed. Every path starts with a slash, so Retrofit
 * resolves it against the host of the base URL and drops any path part of the base URL.
 */
package cn.sytalor.pharmacist.http

import cn.sytalor.pharmacist.http.req.GetConsultOrdersReq
import cn.sytalor.pharmacist.http.req.GetMessageReq
import cn.sytalor.pharmacist.http.req.GetRxOrderReq
import cn.sytalor.pharmacist.http.req.SaveMsgSettingReq
import cn.sytalor.pharmacist.http.req.UpdateAvatarReq
import cn.sytalor.pharmacist.http.req.VersionCheckReq
import cn.sytalor.pharmacist.http.resp.ConsultOrdersResp
import cn.sytalor.pharmacist.http.resp.GetMsgCenterListResp
import cn.sytalor.pharmacist.http.resp.GetMsgSettingResp
import cn.sytalor.pharmacist.http.resp.PrescriptionOrderDetailResp
import cn.sytalor.pharmacist.http.resp.VersionCheckResp
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq
import cn.sytalor.south.wind.lib.basic.http.base.OperationApiResp
import cn.sytalor.south.wind.lib.basic.http.req.GetPrescriptionDetailsReq
import cn.sytalor.south.wind.lib.basic.http.resp.GetPrescriptionsResp
import cn.sytalor.south.wind.lib.basic.http.resp.GetTDConsultOrdersResp

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation at runtime. getConsultOrders is overloaded, and Kotlin picks
 * the version from the request type, each going to its own path.
 */
interface AppApi {

    /**
     * GetRxOrderReq is also the body of getRxOrders, which posts to a different path.
     */
    @POST("/appService/consultOrder/getConsultOrders")   //团队咨询订单列表
    fun getConsultOrders(@Body req: GetRxOrderReq): Observable<GetTDConsultOrdersResp>

    @POST("/appService/employee/updateAvatar")  //更换头像
    fun updateAvatar(@Body req: UpdateAvatarReq): Observable<OperationApiResp>


    //Rx
    @POST("/appService/prescription/getAllPrescriptionPage") //外部 获取所有处方列表
    fun getRxOrders(@Body req: GetRxOrderReq): Observable<GetPrescriptionsResp>

    /**
     * Takes the basic library's GetPrescriptionDetailsReq but returns a response type from this
     * module.
     */
    @POST("/appService/prescription/getPresOrderDetail")
    fun getRxDetails(@Body req: GetPrescriptionDetailsReq): Observable<PrescriptionOrderDetailResp>


    @POST("/appService/employee/saveMsgSetting") //医生保存 消息设置
    fun saveMsgSetting(@Body req: SaveMsgSettingReq): Observable<OperationApiResp>

    /**
     * The only endpoint under /umc; the others are under /appService.
     */
    @POST("/umc/message/getMessage") //医生获取 消息中心列表
    fun getMessage(@Body req: GetMessageReq): Observable<GetMsgCenterListResp>

    /**
     * Overload chosen by passing a GetConsultOrdersReq.
     */
    @POST("/appService/employee/getInquiryOrderList") //获取咨询订单列表
    fun getConsultOrders(@Body req: GetConsultOrdersReq): Observable<ConsultOrdersResp>

    @POST("/appService/software/versionInfo") //医生端获取新版本信息
    fun versionCheck(@Body req: VersionCheckReq): Observable<VersionCheckResp>


    //获得消息设置页面角色信息
    @POST("/appService/employee/getMsgSetting")
    fun getMsgSetting(@Body req: BaseApiReq): Observable<GetMsgSettingResp>


}
