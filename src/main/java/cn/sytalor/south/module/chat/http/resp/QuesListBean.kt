/*
 * Wraps the question list; ques may be null rather than empty.
 */
package cn.sytalor.south.module.chat.http.resp

class QuesListBean(val ques: ArrayList<InquirySystemQuesBean>?)
