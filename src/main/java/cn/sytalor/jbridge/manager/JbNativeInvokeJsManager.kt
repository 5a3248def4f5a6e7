/*
 * Lets native code call a named JavaScript function with one argument serialized by JbGsonUtil,
 * holding the WebView weakly and loading the call on the main thread.
 */
package cn.sytalor.jbridge.manager

import android.webkit.WebView

import cn.sytalor.jbridge.util.JbGsonUtil

import java.lang.ref.WeakReference

class JbNativeInvokeJsManager(webView: WebView) {
    private val mWebViewWeakRef: WeakReference<WebView?> = WeakReference<WebView?>(webView)

    companion object {
        /**
         * js代码格式化为字符串
         * 示例：javascript:<method>(<data>);
         */
        private const val INVOKE_JS_FORMAT: String = "javascript:%s(%s);"
    }

    fun invokeJsMethod(methodName: String?, data: Any?) {
        // Read before posting, so if the WebView has already been collected, nothing is loaded.
        val webView = mWebViewWeakRef.get()
        JbMainHandleManager.instance.postRunnable(object : Runnable {
            override fun run() {
                // methodName is inserted unescaped as the function expression, and a null name
                // becomes the text null.
                webView?.loadUrl(
                    String.format(
                        INVOKE_JS_FORMAT,
                        methodName,
                        JbGsonUtil.bean2json(data)
                    )
                )
            }
        })
    }

    /**
     * 获取webView.
     *
     * @return the webView
     */
    fun getWebView(): WebView?  {
        return mWebViewWeakRef.get()
    }

}
