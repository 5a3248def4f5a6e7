/*
 * Response whose data holds the question list and may be null.
 */
package cn.sytalor.south.module.chat.http.resp

import cn.sytalor.south.wind.lib.basic.http.base.BaseApiResp

class InquirySystemQuesResp(val data: QuesListBean?) : BaseApiResp()
