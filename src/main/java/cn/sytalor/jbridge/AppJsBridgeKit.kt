/*
 * Process-wide bridge settings live in companion properties that the managers read on every
 * message. They set the URI scheme that marks bridge prompts, whether calls go by reflection or by
 * provider interface, and the JavaScript function that receives replies; init stores the
 * Application.
 */
package cn.sytalor.jbridge

import android.app.Application

class AppJsBridgeKit private constructor() {
    companion object {
        var application: Application? = null

        /**
         * scheme uri默认值
         */
        var scheme: String = "rainbow"

        /**
         * 是否通过反射调用native方法，默认不是
         */
        var isReflectMode: Boolean = false

        /**
         * 是否精简打印log
         */
        var isCoercePrintLog: Boolean = false
        /**
         * Only the two-argument init can change this flag.
         */
        private set

        /**
         * js给native发送消息时，native回调js的方法名
         */
        var jsCallbackMethodName: String = "JsBridge.onComplete"

        /**
         * 初始化方法
         */
        fun init(application: Application) {
            AppJsBridgeKit.application = application
        }

        fun init(application: Application, isCoercePrintLog: Boolean) {
            AppJsBridgeKit.application = application
            AppJsBridgeKit.isCoercePrintLog = isCoercePrintLog
        }
    }
}
