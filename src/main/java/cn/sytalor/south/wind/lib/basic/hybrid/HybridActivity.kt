/*
 * Hosts a single HybridFragment full-screen and sets up the title bar from three values: a title,
 * a URL and a status-bar color resource. startCurrentAct packs them as intent extras under
 * HybridFragment's keys. getBundleData reads them back, and onSaveInstanceState writes them under
 * the same keys. initView applies them and adds the fragment, and back presses go into the
 * fragment's WebView history before the activity handles them.
 */
package cn.sytalor.south.wind.lib.basic.hybrid

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.annotation.ColorRes
import android.view.KeyEvent
import android.webkit.WebView

import cn.sytalor.core.util.CoreLogUtil
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.res.common.R

/**
 * HybridFragment的承载容器,基于BaseMvpActivity之上添加了HybridFragment
 *
 */
class HybridActivity : BaseMvpActivity() {

    private val TAG = HybridActivity::class.java.simpleName
    private var mTitle: String? = null
    private var mLoadUrl: String? = null
    /**
     * Stays 0 when the key is missing, and startCurrentAct defaults it to -1; initView applies it
     * only when it is positive.
     */
    @ColorRes
    private var mStatusBarColorRes: Int = 0

    override fun getLayoutResId(): Int = R.layout.comm_layout_frame_layout

    override fun getBundleData(savedInstanceState: Bundle) {
        super.getBundleData(savedInstanceState)
        mTitle = savedInstanceState.getString(HybridFragment.KEY_TITLE)
        mLoadUrl = savedInstanceState.getString(HybridFragment.KEY_LOAD_URL)
        mStatusBarColorRes = savedInstanceState.getInt(HybridFragment.KEY_STATUS_BAR_COLOR_RES)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(HybridFragment.KEY_TITLE, mTitle)
        outState.putString(HybridFragment.KEY_LOAD_URL, mLoadUrl)
        outState.putInt(HybridFragment.KEY_STATUS_BAR_COLOR_RES, mStatusBarColorRes)
    }

    override fun initView() {
        super.initView()
        if (mStatusBarColorRes > 0) {
            setTitleBarBG(mStatusBarColorRes)
        }
        // An empty title, which is the default of startCurrentAct, hides the title bar entirely.
        if (mTitle.isNullOrEmpty()) {
            this.hideTitleBar()
        } else {
            setTitlebarTitle(mTitle)
        }

        val fm = supportFragmentManager
        // Looking up the "Hybrid" tag first means a fragment restored after recreation is reused
        // instead of a second one being stacked in the same frame.
        var f = fm.findFragmentByTag("Hybrid")
        if (f == null) {
            f = HybridFragment.newInstance(mLoadUrl)
            fm.beginTransaction()
                    .add(R.id.frameLayout, f, "Hybrid")
                    .commit()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val fm = this.supportFragmentManager
            // Back steps through the WebView's history and is consumed; the default handling runs
            // only when there is nothing to go back to.
            val fragment = fm.findFragmentById(R.id.frameLayout) as HybridFragment
            if (fragment.requireView().findViewById<WebView>(R.id.webView)!!.canGoBack()) {
                CoreLogUtil.i(TAG, "canGoBack")
                fragment.requireView().findViewById<WebView>(R.id.webView)!!.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {

        /**
         * A null activity means nothing is started, though the intent is still built.
         */
        fun startCurrentAct(activity: Activity?, title: String = "", loadUrl: String, @ColorRes statusBarColorRes: Int = -1) {
            val intent = Intent(activity, HybridActivity::class.java).apply {
                putExtra(HybridFragment.KEY_TITLE, title)
                putExtra(HybridFragment.KEY_LOAD_URL, loadUrl)
                putExtra(HybridFragment.KEY_STATUS_BAR_COLOR_RES, statusBarColorRes)
            }
            activity?.startActivity(intent)
        }
    }
}
