/*
 * Declares the Retrofit endpoints that the chat module posts to: one changes an inquiry order's
 * status, and one saves a user's answer to a system question. Each call sends its request object
 * as the JSON body and returns an Rx Observable of the response.
 */
package cn.sytalor.south.module.chat.http

import cn.sytalor.south.module.chat.http.req.ModifyInquiryOrderStateReq
import cn.sytalor.south.module.chat.http.req.SaveSystemQuesAnswerReq
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp
import cn.sytalor.south.wind.lib.basic.http.base.OperationApiResp

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface ChatApi {
    /*
    * 修改问询单状态
    * */
    @POST("/appService/inquiryOrder/modifyOrderStatus")
    fun modifyInquiryStatus(@Body req: ModifyInquiryOrderStateReq): Observable<BaseApiResp>

    /*
    * 保存用户对系统问题的答案
    * */
    @POST("/appService/question/saveOfficeVisitQuestion")
    fun saveSystemQuesAnswer(@Body req: SaveSystemQuesAnswerReq): Observable<OperationApiResp>

}
