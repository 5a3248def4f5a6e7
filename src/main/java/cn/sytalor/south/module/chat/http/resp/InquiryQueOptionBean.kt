/*
 * Describes one answer option of a questionnaire question. It is Serializable so it can travel
 * inside InquirySystemQuesBean, and each property is nullable yet has a non-null default.
 */
package cn.sytalor.south.module.chat.http.resp

import java.io.Serializable

class InquiryQueOptionBean(var sort: Int? = 0,                                //序号
                           var name: String? = "",                            //名称
                           var officeVisitQuestionQuestionId: String? = "",   //题目Id
                           var optionId: String? = "",                        //选项Id
                           var optionType: String? = "",                      //选项类型
                           var action: String? = "",                          //操作
                           var infoTimes: Int? = 0
                           ):Serializable
