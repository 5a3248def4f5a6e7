/*
 * Supplies the app id through a single static getter that returns a fixed string.
 */
package cn.sytalor.south.module.chat.utils

import kotlin.jvm.JvmStatic

object AppIpConfigUtil {

    @JvmStatic
    fun getId(): String {
        return "YOUR_APP_ID"
    }
}
