/*
 * Replies to one JavaScript request by wrapping the serialized result in a javascript: URL and
 * loading it in the WebView through the main-thread handler.
 */
package cn.sytalor.jbridge.manager

import android.webkit.WebView

import cn.sytalor.jbridge.AppJsBridgeKit
import cn.sytalor.jbridge.bean.JbJsInvokeNativeCallbackBean
import cn.sytalor.jbridge.util.JbGsonUtil
import cn.sytalor.jbridge.util.JbLogUtil

import java.lang.ref.WeakReference

class JbJsInvokeNativeCallback(webView: WebView, port: String?) {
    /**
     * Held weakly so a pending reply does not keep a destroyed WebView alive; once it has been
     * collected, the reply is dropped.
     */
    private val mWebViewWeakRef: WeakReference<WebView?> = WeakReference<WebView?>(webView)

    /**
     * 接口调用端口
     */
    var port: String? = port

    fun getWebView(): WebView? {
        return mWebViewWeakRef.get()
    }

    fun callbackSuccess(data: Any?) {
        callback(true, "", data)
    }

    fun callback(isSuccess: Boolean, msg: String?, data: Any?) {
        // The WebView and JSON are taken on the calling thread, and only loadUrl goes through the
        // main-thread handler.
        val webView = mWebViewWeakRef.get()
        val json: String = JbGsonUtil.bean2json(JbJsInvokeNativeCallbackBean(isSuccess, msg, data))
        JbMainHandleManager.instance.postRunnable(object : Runnable {
            override fun run() {
                // The port is inserted as a bare literal, so port "8080" gives
                // javascript:JsBridge.onComplete(8080,<json>); with the default method name.
                val javascript = String.format(JS_CALL_BACK_FORMAT, AppJsBridgeKit.jsCallbackMethodName, port, json)
                JbLogUtil.e(JbJsInvokeNativeCallback::class.java.simpleName, "native调用js = $javascript")
                webView?.loadUrl(javascript)
            }
        })
    }

    companion object {
        const val JS_CALL_BACK_FORMAT = "javascript:%s(%s,%s);"
    }

}
