/*
 * Serves named native operations to page scripts through the JS bridge. process picks the
 * operation by method name and reads its arguments from the JSON string in jsonData. The host
 * activity comes from the WebView's context, so operations that need it do nothing when the
 * callback has no WebView.
 */
package cn.sytalor.south.wind.lib.basic.hybrid

import cn.sytalor.core.util.CoreLogUtil
import cn.sytalor.core.util.CoreToastUtil
import cn.sytalor.jbridge.bean.JbJsInvokeNativeBean
import cn.sytalor.jbridge.interfaces.JbINativeMethodProvider
import cn.sytalor.jbridge.manager.JbJsInvokeNativeCallback
import cn.sytalor.pharmacist.base.BaseMvpActivity

import org.json.JSONObject

/**
 * js调用native的内部定义方法 供js调用
 *
 */
class HybridMethodProvider : JbINativeMethodProvider {
    override fun getProviderName(): String? {
        return "JsInvokeNativeMethod"
    }

    override fun process(bean: JbJsInvokeNativeBean, callback: JbJsInvokeNativeCallback) {
        val method = bean.methodName
        // Calls with no method name are dropped; unknown names fall through the when and also do
        // nothing.
        if (method.isNullOrEmpty()) return
        val webView = callback.getWebView()
        val jsonData = bean.jsonData
        val baseMvpActivity = if (webView != null) webView.context as BaseMvpActivity else null
        try {
            when (method) {
                "showToast" -> {
                    val toast = JSONObject(jsonData).getString("toast")
                    CoreToastUtil.showShort(toast)
                    // Only showToast reports success back to the script; the other operations send
                    // no callback.
                    callback.callbackSuccess(bean)
                }
                "showLoadingDialog" -> baseMvpActivity?.let {
                    val msg = JSONObject(jsonData).getString("msg")
                    it.showDialog(msg)
                }
                "dismissLoadingDialog" -> baseMvpActivity?.dismissDialog()
                "finishPage" -> baseMvpActivity?.finish()
                "startPage" -> {
                    if (baseMvpActivity == null) {
                        return
                    }
                    // title is optional and defaults to "", which makes HybridActivity hide its
                    // title bar. The status-bar color is left at its default, so none is applied.
                    val startPage = JSONObject(jsonData)
                    val url = startPage.getString("url")
                    val title = if(startPage.has("title")) {
                        startPage.getString("title")
                    } else {
                        ""
                    }
                    HybridActivity.startCurrentAct(baseMvpActivity, title, url)
                }
            }
        } catch (e: Exception) {
            // A missing JSON key or malformed jsonData throws inside the try and is only logged,
            // so the script gets no failure callback.
            e.printStackTrace()
            CoreLogUtil.e("HybridFragment", "Js invoke Native failure，异常信息 = " + e.message)
        }
    }
}
