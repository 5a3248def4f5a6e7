/*
 * Reply payload sent back to JavaScript: a status holding message and code, next to the handler's
 * data.
 */
package cn.sytalor.jbridge.bean

/**
 * js客户端给发送的消息的回调实体
 */
class JbJsInvokeNativeCallbackBean(isSuccess: Boolean, msg: String?, data: Any?) {

    var status: JbCallStatusBean? = JbCallStatusBean(isSuccess, msg)
    var data: Any? = data

    class JbCallStatusBean(isSuccess: Boolean, msg: String?) {
        var msg: String? = msg
        /**
         * Success maps to 1 and failure to 0.
         */
        var code: Int? = if (isSuccess) 1 else 0
    }
}
