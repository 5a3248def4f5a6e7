/*
 * Turns a message type and body into chat-list preview text. Types 1 and 2 become fixed labels,
 * and any other type returns the body unchanged.
 */
package cn.sytalor.south.module.chat.utils

import kotlin.jvm.JvmStatic

object ChatMsgTypePreviewHandler {
    @JvmStatic
    fun getTypsMsg(type: Int, content: String): String {
        var content: String? = content
        when (type) {
            0 -> {
            }
            1 -> content = "[语音消息]"
            2 -> content = "[图片消息]"
        }
        // content is never null at this point, so the !! cannot throw.
        return content!!
    }
}
