/*
 * Intercepts JavaScript prompt() calls in a WebView and passes their text to the bridge manager,
 * so prompt acts as the JS-to-native channel; console output is only logged.
 */
package cn.sytalor.jbridge.client

import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebView

import cn.sytalor.jbridge.manager.JbJsInvokeNativeManager
import cn.sytalor.jbridge.util.JbLogUtil

class JbCustomWebChromeClient : WebChromeClient() {

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String,
        defaultValue: String?,
        result: JsPromptResult
    ): Boolean {
        // Confirming first lets the page's prompt() return at once, and returning true keeps
        // WebView from showing a dialog, even for messages that are not bridge calls.
        result.confirm()
        JbLogUtil.e(this::class.java.simpleName, "onJsPrompt: + $message")
        JbJsInvokeNativeManager.instance.processMessage(view, message)
        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        JbLogUtil.e(this::class.java.simpleName, "onConsoleMessage: + ${consoleMessage.message()}")
        return super.onConsoleMessage(consoleMessage)
    }
}
