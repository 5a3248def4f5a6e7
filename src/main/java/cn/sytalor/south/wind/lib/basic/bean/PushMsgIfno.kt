/*
 * Serializable holder of push fields; each is a nullable string that defaults to empty rather than
 * null.
 */
package cn.sytalor.south.wind.lib.basic.bean

import java.io.Serializable

class PushMsgIfno : Serializable {
    var msgType: String? = ""
    var orderId: String? = ""
    var orderType: String? = ""
    var timeStamp: String? = ""
    var presId: String? = ""
}
