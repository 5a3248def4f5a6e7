/*
 * Hosts three main pages, home, message centre and mine, in a ViewPager driven by a custom bottom
 * tab row. Tab clicks, page changes and the back key all end in setTabSelection, which moves the
 * selected state between tab views and records the index that onBackPressed reads. On start it
 * also stores the fetched message settings in SharedPreferenceUtil, runs the version check and
 * binds XMPPService. The bind, connection and unbind steps share mXmppBinder and isBind, so the
 * service is bound at most once at a time and released in onDestroy.
 */
package cn.sytalor.pharmacist.feature.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View

import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreLogUtil
import cn.sytalor.ep.yqw.R
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.http.AppApi
import cn.sytalor.pharmacist.http.resp.GetMsgSettingResp
import cn.sytalor.pharmacist.http.resp.VersionCheckData
import cn.sytalor.pharmacist.utils.AppVersionUpdateUtil
import cn.sytalor.south.module.chat.services.XMPPService
import cn.sytalor.south.wind.lib.basic.feature.msg.MsgCenterFragment
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq
import cn.sytalor.south.wind.lib.basic.mvp.AbstractPresenter
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil
import cn.sytalor.widget.tab.WtMainTabView

import com.sytalor.common.adapter.CommFragmentStatePagerAdapter

import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.aty_main.*

class MainActivity : BaseMvpActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "MainActivity"
    }

    // Index of the shown page. onBackPressed offers to exit only when it is 0.
    private var mCurrentSelectIndex: Int = 0
    private var mAppExitTime: Long = 0
    private var currentTabView: WtMainTabView? = null

    // Set only when the connected binder is an XMPPService.XMPPBinder. It is cleared on disconnect
    // or on a failed connection.
    private var mXmppBinder: XMPPService.XMPPBinder? = null
    // True from the moment bindService is called, before any connection callback arrives, so
    // repeated calls from initListener and onResume do not bind twice.
    private var isBind = false

    override fun bindPresenter(): AbstractPresenter<*, *>? {
        return null
    }

    override fun getLayoutResId(): Int {
        // The layout id is read from the pharmacist R, because the imported R belongs to a
        // different package.
        return cn.sytalor.pharmacist.R.layout.aty_main
    }

    override fun initView() {
        super.initView()
        hideTitleBar()
        val adapter = CommFragmentStatePagerAdapter<Fragment>(supportFragmentManager)
        adapter.addFragment(HomeFragment())
        adapter.addFragment(MsgCenterFragment())
        adapter.addFragment(MineFragment())
        viewpager.adapter = adapter
        // A limit equal to the page count, here 3, keeps all three pages in memory, so switching
        // tabs does not rebuild them.
        viewpager.offscreenPageLimit = adapter.count
        viewpager.setCanScroll(false)

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                setTabSelection(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        setTabSelection(0)
        getMsgSetting()
        versionCheck()
    }

    private fun getMsgSetting() {
        NetWorkOperationUtil.getApi(AppApi::class.java)
                .getMsgSetting(BaseApiReq())
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(object : AbstractNetWorkOperationObserver<GetMsgSettingResp>(rxLifeManager) {
                    // A failed call, a null response or null data returns early and leaves the
                    // stored values unchanged.
                    override fun onResponse(isSuccess: Boolean, response: GetMsgSettingResp?, msg: String?, disposable: Disposable?) {
                        if (!isSuccess || response == null)
                            return

                        val data = response.data ?: return
                        SharedPreferenceUtil.putString("is_notify_on", data.mode)
                        SharedPreferenceUtil.putString("IS_VISIT_SOUND_ON", data.visitSoundMode)
                        SharedPreferenceUtil.putString("HINT_MODE", data.hintMode)
                    }
                })
    }

    override fun initListener() {
        super.initListener()
        mainTabSwd.setOnClickListener(this)
        mainTabMsg.setOnClickListener(this)
        mainTabMine.setOnClickListener(this)
        bindXmppService()
    }

    /*版本校验(APP升级)*/
    private fun versionCheck() {
        // The callback only logs the outcome. The check is tied to rxLifeManager and holds the
        // activity through a WeakReference.
        AppVersionUpdateUtil.versionCheck(WeakReference(this), rxLifeManager, object : AppVersionUpdateUtil.NCallback {
            override fun callback(isSuccess: Boolean, msg: String?, data: VersionCheckData?) {
                CoreLogUtil.i("main", "isSuccess  =" + isSuccess + " msg = " + msg + " data = " + data?.toString())
            }

            override fun retry(): Boolean {
                return true
            }
        })
    }

    override fun onBackPressed() {
        // On the first page, two back presses within 2000 ms exit. Because mAppExitTime starts at
        // 0, the first press always shows the hint. A second press 1500 ms later finishes the
        // activity and ends the process. A press 2500 ms later shows the hint again and restarts
        // the window. On any other page, back returns to page 0.
        if (mCurrentSelectIndex == 0) {
            val currentTime = System.currentTimeMillis()
            if ((currentTime - mAppExitTime) > 2000) {
                showToast("再次点击退出APP")
                mAppExitTime = System.currentTimeMillis()
            } else {
                finish()
                System.exit(0)
            }
        } else {
            viewpager.currentItem = 0
            setTabSelection(0)
        }
    }

    override fun onClick(v: View?) {
        // A null view maps to -1, which matches no tab. The home and message tabs use the white
        // title bar, and the mine tab uses the main color one.
        when (v?.id ?: -1) {
            R.id.mainTabSwd -> {
                setWhiteColorTitleBar()
                setTabSelection(0)
            }
            R.id.mainTabMsg -> {
                setWhiteColorTitleBar()
                setTabSelection(1)
            }
            R.id.mainTabMine -> {
                setMainColorTitleBar()
                setTabSelection(2)
            }
        }
    }

    // Unselects the previous tab view, then selects the view for index and moves the pager there.
    // Moving the pager fires onPageSelected, which calls this again with the same index. The
    // nested call leaves the pager where it is, so the loop ends. An index outside 0 to 2 keeps
    // the old tab view selected but still stores the index.
    private fun setTabSelection(index: Int) {
        currentTabView?.isSelected = false
        when (index) {
            0 -> {
                currentTabView = mainTabSwd
                viewpager.currentItem = index
            }
            1 -> {
                currentTabView = mainTabMsg
                viewpager.currentItem = index
            }
            2 -> {
                currentTabView = mainTabMine
                viewpager.currentItem = index
            }
        }
        currentTabView?.isSelected = true
        mCurrentSelectIndex = index
    }

    private fun bindXmppService() {
        if (mXmppBinder != null || isBind)
            return
        isBind = true
        val intent = Intent()
        intent.setClass(this, XMPPService::class.java)
        bindService(intent, mXmppConnector, Context.BIND_AUTO_CREATE)
    }

    private val mXmppConnector = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            mXmppBinder = null
            CoreLogUtil.i(TAG, "xmpp服务断开，name = $name")
            isBind = false
        }

        // A null binder, or one of another type, clears both flags, so the next onResume tries to
        // bind again.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (service == null) {
                mXmppBinder = null
                isBind = false
                CoreLogUtil.i(TAG, "XMPP服务绑定失败")
                return
            }
            if (service is XMPPService.XMPPBinder) {
                mXmppBinder = service
                CoreLogUtil.i(TAG, "绑定服务成功")
                isBind = true
            } else {
                mXmppBinder = null
                isBind = false
                CoreLogUtil.i(TAG, "XMPP服务绑定失败")
            }
        }
    }

    override fun onResume() {
        // Rebinds when an earlier connection failed or dropped. The guard makes this a no-op while
        // bound.
        bindXmppService()
        super.onResume()
    }

    private fun unbind() {
        // Also unbinds while the connection callback is still pending.
        if (mXmppBinder != null || isBind) {
            unbindService(mXmppConnector)
        }
    }

    override fun onDestroy() {
        unbind()
        super.onDestroy()
    }
}
