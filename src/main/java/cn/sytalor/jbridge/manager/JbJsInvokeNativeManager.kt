package cn.sytalor.jbridge.manager

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

import cn.sytalor.jbridge.AppJsBridgeKit
import cn.sytalor.jbridge.bean.JbJsInvokeNativeBean

import java.lang.reflect.Method

class JbJsInvokeNativeManager private constructor() {

    private var mClassName: String? = null
    private var mMethodName: String? = null
    private var mJsonData: String? = null
    private var mPort: String? = null

    companion object {

        /**
         * 单例
         */
        val instance: JbJsInvokeNativeManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { JbJsInvokeNativeManager() }
    }

    fun processMessage(webView: WebView?, message: String) {
        // A null WebView or empty text is ignored, and so is any message not starting with the
        // configured scheme; none of these gets a reply.
        if (null == webView || TextUtils.isEmpty(message)) return
        val rainbowJS = AppJsBridgeKit.scheme
        if (message.startsWith(rainbowJS)) {
            val uri = Uri.parse(message)
            // rainbow://ProviderName/MethodName?Data
            mClassName = uri.host
            val path = uri.path
            // Every slash is removed, so /getUser becomes getUser and /a/b becomes ab.
            mMethodName = if (path.isNullOrEmpty()) "" else path.replace("/", "")
            // Uri.getPort returns -1 when the message has no port, so mPort becomes "-1".
            mPort = uri.port.toString()
            mJsonData = uri.query
            invokeNativeMethod(webView)
        }
    }

    /**
     * 执行native方法
     */
    private fun invokeNativeMethod(webView: WebView) {
        // The port is echoed as the first argument of the reply call.
        val iJsCallback = JbJsInvokeNativeCallback(webView, mPort)
        val bean = JbJsInvokeNativeBean().apply {
            className = mClassName
            port = mPort
            methodName = mMethodName
            jsonData = mJsonData
        }
        if (AppJsBridgeKit.isReflectMode) {
            // 反射执行native方法
            val method: Method? = JbProviderMethod2JsManager.getInstance().getMethod(mClassName, mMethodName)
            method?.let {
                try {
                    it.isAccessible = true
                    // 创建方法所属类的实例
                    val newInstance: Any = it.declaringClass.newInstance()
                    // 以js端请求实体和给js端的回调执行方法
                    it.invoke(newInstance, bean, iJsCallback)
                } catch (e: Exception) {
                    // Reflection wraps exceptions thrown inside the target method, so those also
                    // end up here and reach JavaScript as a failure reply.
                    e.printStackTrace()
                    val noClassMethod: String = String.format(
                        "class = %s ,method = %s，反射调用失败，请检查",
                        mClassName,
                        mMethodName
                    )
                    iJsCallback.callback(false, noClassMethod, null)
                }
            } ?: run {
                /**
                 * 代表没有这个方法，请检查
                 */
                val noClassMethod: String = String.format(
                    "class = %s 不存在 method = %s，请检查",
                    mClassName,
                    mMethodName
                )
                iJsCallback.callback(false, noClassMethod, null)
            }
        } else {
            // 模式为interface执行native方法
            JbProviderMethod2JsManager.getInstance().getProvider(mClassName)?.process(bean, iJsCallback) ?: run {
                /**
                 * 代表没有这个方法，请检查
                 */
                val noClassMethod: String = String.format("class = %s 不存在 method = %s，请检查", mClassName, mMethodName)
                iJsCallback.callback(false, noClassMethod, null)
            }
        }
    }
}
