/*
 * Shows a web page in a WebView and swaps it for an error text with a retry button when the main
 * page fails to load. initView sets up the WebView and its clients. Loading starts at once when
 * the host is HybridActivity, otherwise the first time the fragment becomes visible; isFirstLoad
 * keeps it to one initial load either way. Error callbacks set isLoadError, which onPageFinished
 * reads to decide whether to reveal the page and then clears. Links to the app hosts that carry a
 * data= payload are handled as native commands, and onDestroy hides the kept WebView and later
 * destroys it.
 */
package cn.sytalor.south.wind.lib.basic.hybrid

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import cn.sytalor.core.util.CoreGsonUtil
import cn.sytalor.core.util.CoreLogUtil
import cn.sytalor.pharmacist.base.BaseMvpFragment
import cn.sytalor.res.common.R

import com.sytalor.common.helper.CommDelayDoHelper
import com.sytalor.common.interfaces.CommIDelayActive

import kotlin.text.Charsets

/**
 * 承载H5的基类Fragment
 *
 */
class HybridFragment : BaseMvpFragment() {
    /**
     * Saves the URL under the key getBundleData reads, so a recreated fragment loads the same
     * page.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_LOAD_URL, mLoadUrl)
    }

    /**
     * Marker after which a native-command URL carries its Base64-encoded JSON payload.
     */
    private val URL_DATA: String = "data="

    private var mLoadUrl: String? = null

    // Kept for onDestroy, which runs after the fragment's view is gone.
    private var mWebView: WebView? = null

    companion object {
        const val KEY_LOAD_URL = "keyLoadUrl"
        const val KEY_TITLE = "keyTitle"
        const val KEY_STATUS_BAR_COLOR_RES = "keyStatusBarColorRes"

        /**
         * Only the URL goes into the arguments; the title and status-bar color stay with the
         * activity.
         */
        fun newInstance(loadUrl: String?): HybridFragment {
            val hybridFragment = HybridFragment()
            val bundle = Bundle()
            bundle.putString(KEY_LOAD_URL, loadUrl)
            hybridFragment.arguments = bundle
            return hybridFragment
        }
    }

    /**
     * Set by whichever load path runs first. The page is loaded once whether webViewSetting loads
     * it for HybridActivity or the fragment waits for setUserVisibleHint.
     */
    private var isFirstLoad = false
    /**
     * True from a main-frame error until the next onPageFinished, which uses it to keep the error
     * views up and then resets it.
     */
    private var isLoadError = false
    private val TAG = HybridFragment::class.java.simpleName
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        CoreLogUtil.e(TAG, "setUserVisibleHint->isVisibleToUser=$isVisibleToUser")
        // Lazy path for hosts other than HybridActivity: the first visible hint triggers the load,
        // and later hints do nothing.
        if (!isFirstLoad && isVisibleToUser) {
            isFirstLoad = true
            val webView = requireView().findViewById<WebView>(R.id.webView)!!
            webView.loadUrl(mLoadUrl!!)
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_hybrid

    override fun getBundleData(bundle: Bundle) {
        super.getBundleData(bundle)
        mLoadUrl = bundle.getString(KEY_LOAD_URL)
    }

    override fun initView() {
        super.initView()
        webViewSetting()
    }

    override fun initListener() {
        super.initListener()
        // Retry reloads the current page; the error views stay until a later onPageFinished sees
        // no error and hides them.
        requireView().findViewById<TextView>(R.id.tvRetry)!!.setOnClickListener {
            requireView().findViewById<WebView>(R.id.webView)!!.reload()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Returns early when webViewSetting never ran, since only it assigns mWebView.
            if (mWebView == null) {
                return
            }
            mWebView!!.let {
                it.visibility = View.GONE
                // The view is hidden at once, but destroy runs later in a UI-thread callback
                // rather than inside onDestroy itself; any exception here is only printed.
                CommDelayDoHelper.delayWithUIThread(1, object : CommIDelayActive {
                    override fun doSomething() {
                        it.destroy()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun webViewSetting() {
        val webView = requireView().findViewById<WebView>(R.id.webView)!!
        mWebView = webView
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true//设置WebView属性，能够执行Javascript脚本
        //设置字符编码
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.javaScriptCanOpenWindowsAutomatically = true//设置是否允许JavaScript打开窗口, 默认false
        webSettings.allowFileAccess = true//文件，默认true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//设置适应HTML的布局
        webSettings.setSupportZoom(false)//是否支持缩放
        webSettings.displayZoomControls = false//是否显示网页缩放的控制器
        webSettings.builtInZoomControls = true//显示网页内置的缩放工具

        webSettings.useWideViewPort = true //设置此属性，在viewport的标签为320px的情况下，禁止双击或缩放以   320px来显示，解决Android之存在的屏幕适配问题

        webSettings.loadWithOverviewMode = true//将图片调整到适合webView的大小
        webSettings.setGeolocationEnabled(true)//是否使用地理位置，默认false

        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND// 支持插件
        webSettings.blockNetworkImage = false//是否禁止显示网络图片
        webSettings.loadsImagesAutomatically = true//是否自动加载图片
        webSettings.domStorageEnabled = true//DOM Storage

        webSettings.setAppCacheEnabled(false)//是否启用AppCache，不推荐使用
        webSettings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)//AppCache缓存文件的最大尺寸
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        //设置混合内容模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode exists only from Lollipop, hence the version guard.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW//安全页面不加载http内容
        }
        // The custom client drives the loading dialog and the error and retry views; see
        // obtainWebViewClient.
        requireView().findViewById<WebView>(R.id.webView)!!.webViewClient = obtainWebViewClient()
        webView.webChromeClient = cn.sytalor.jbridge.client.JbCustomWebChromeClient()// JS的prompt交给JsBridge处理

        // Inside HybridActivity the page loads right away, and setting isFirstLoad stops
        // setUserVisibleHint from loading it a second time.
        if (activity is HybridActivity) {
            isFirstLoad = true
            requireView().findViewById<WebView>(R.id.webView)!!.loadUrl(mLoadUrl!!)
        }

    }

    /**
     * Web View Client
     * @return 设置WebViewClient，辅助WebView处理各种通知&请求事件
     */
    private fun obtainWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Only URLs on the app hosts that contain data= are intercepted. For
                // "...?data=ABC" the text ABC is Base64-decoded as UTF-8 JSON and parsed, and an
                // action of "back" finishes the host activity. Any such URL returns true whatever
                // its action, so the WebView does not navigate to it.
                if (url.isNotEmpty() && isAppHost(url)) {
                    if (url.contains(URL_DATA)) {
                        val endStr = url.substring(url.indexOf(URL_DATA) + URL_DATA.length)
                        val msg = String(Base64.decode(endStr, Base64.DEFAULT), Charsets.UTF_8)
                        val h5AndNativeRuleBean = CoreGsonUtil.json2bean(msg, H5AndNativeRuleBean::class.java)
                        if (h5AndNativeRuleBean.action == "back") {
                            activity?.finish()
                        }
                        return true
                    }
                }
                // Every other URL is loaded in this same WebView.
                CoreLogUtil.e(TAG, "shouldOverrideUrlLoading->url$url")
                view.loadUrl(url)
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                CoreLogUtil.e(TAG, "onPageStarted->url=$url")
                // Each page start shows the host's loading dialog, and onPageFinished dismisses
                // it.
                showDialog()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                CoreLogUtil.e(TAG, "onPageFinished->url=$url")
                dismissDialog()
                // After an error the page stays hidden behind the error views, and the flag is
                // cleared either way so the next load is judged afresh. For example, an error then
                // a finish keeps the error shown; a retry that finishes cleanly then shows the
                // page.
                if (!isLoadError) {
                    requireView().findViewById<WebView>(R.id.webView)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvLoadError)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvRetry)?.visibility = View.GONE

                }
                isLoadError = false
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                CoreLogUtil.e(TAG, "onReceivedError(view, errorCode, description, failingUrl)")
                // API 23+ reports errors through the WebResourceRequest overload
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return
                }
                // On older APIs any reported error, main frame or not, switches to the error
                // views.
                isLoadError = true
                requireView().findViewById<TextView>(R.id.tvLoadError)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRetry)?.visibility = View.VISIBLE
                requireView().findViewById<WebView>(R.id.webView)?.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                CoreLogUtil.e(TAG, "onReceivedError(view, request, error)")
                // A failed image or script leaves the page itself shown
                if (request?.isForMainFrame == false) {
                    return
                }
                // A null request is not ruled out by the check above, so it also switches to the
                // error views, the same as a main-frame failure.
                isLoadError = true
                requireView().findViewById<TextView>(R.id.tvLoadError)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvRetry)?.visibility = View.VISIBLE
                requireView().findViewById<WebView>(R.id.webView)?.visibility = View.GONE
            }

            /**
             * HTTP error statuses are only logged and do not switch to the error views.
             */
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                CoreLogUtil.e(TAG, "onReceivedHttpError(view, request, errorResponse)")
            }
        }
    }

    private fun isAppHost(url: String): Boolean {
        // A URL with no host yields false.
        val host = Uri.parse(url).host?.toLowerCase() ?: return false
        // Matches a listed host exactly or any subdomain of it. "m.app.portal.example" matches,
        // but "xapp.portal.example" does not, because the suffix must start with a dot.
        return listOf("app.hybridhost.example", "app.portal.example").any { host == it || host.endsWith(".$it") }
    }

    /**
     * Holds the parsed command JSON; only its action field is read.
     */
    private class H5AndNativeRuleBean {
        internal var action: String? = null
    }
}
