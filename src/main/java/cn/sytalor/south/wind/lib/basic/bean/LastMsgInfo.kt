package cn.sytalor.south.wind.lib.basic.bean

import java.io.Serializable

/**
 * 会话列表Javabean
 */
class LastMsgInfo(val serviceId: String, val msgContent: String, val unreadCount: Int = 0, val lastTime: String = "") : Serializable {
}
