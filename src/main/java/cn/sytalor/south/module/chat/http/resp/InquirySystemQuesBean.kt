/*
 * Models one questionnaire question with its options, error tip and answer-progress fields. It is
 * Serializable, which lets whole questions be stored or passed on.
 */
package cn.sytalor.south.module.chat.http.resp

import java.io.Serializable

class InquirySystemQuesBean(var sort: Int? = 0,                                          //序号
                            var officeVisitQuestionnaireId: String? = "",                //问卷Id
                            var title: String? = "",                                     //问题
                            var options: ArrayList<InquiryQueOptionBean>?,               //选项
                            var errorTip: String? = "",                                  //错误提示
                            var isFinish:Boolean=false ,                                 //标记是否作答完毕
                            var quesState:String="",
                            var branchSelected:Int=0,
                            var isLastQuestion:Int=0,
                            var officeVisitQuestionnaireCode:String? =""

):Serializable
