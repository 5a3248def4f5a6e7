/*
 * Carries one parsed bridge request from JavaScript, filled by JbJsInvokeNativeManager and handed
 * to the native handler.
 */
package cn.sytalor.jbridge.bean

class JbJsInvokeNativeBean {
    /**
     * 类名
     */
    var className: String? = null

    /**
     * 方法名
     */
    var methodName: String? = null

    /**
     * 接口调用端口
     */
    var port: String? = null

    /**
     * js传递的数据
     */
    var jsonData: String? = null

}
