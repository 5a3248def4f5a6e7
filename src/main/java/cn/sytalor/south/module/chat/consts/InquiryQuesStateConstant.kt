package cn.sytalor.south.module.chat.consts

/**
 * Lists inquiry question states as numeric strings, from default through answered to inquiry
 * ended.
 */
object InquiryQuesStateConstant {
    //0：默认状态
    const val DEFAULT = "0"
    //1：问题等待回答状态
    const val SHOWING = "1"
    //2：问题等待输入状态
    const val WAIT_INPUT = "2"
    //3：问题回答完毕
    const val FINISHED = "3"
    //4：问询结束
    const val END = "4"

}
