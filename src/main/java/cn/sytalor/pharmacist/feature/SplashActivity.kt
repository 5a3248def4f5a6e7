/*
 * Routes the app away from the splash screen. initView checks the saved login flag. Without a
 * login, it waits NORMAL_DELAY and then opens LoginActivity. With a login, it refreshes account
 * info through AccountUtil and then opens MainActivity. That refresh is timed so the splash stays
 * up for at least NORMAL_DELAY, and it races an AUTO_LOGIN_DELAY fallback timer that opens
 * LoginActivity instead. Every timer's Disposable is added to rxLifeManager, and each navigating
 * path clears it before finish.
 */
package cn.sytalor.pharmacist.feature

import android.os.Bundle

import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreLogUtil
import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.feature.account.LoginActivity
import cn.sytalor.pharmacist.feature.main.MainActivity
import cn.sytalor.south.wind.lib.basic.mvp.AbstractPresenter
import cn.sytalor.south.wind.lib.basic.util.AccountUtil
import cn.sytalor.south.wind.lib.basic.util.LoginCallback
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

import com.chenyk.lutobarlib.LutoSystemBar
import com.sytalor.common.utils.CommActivityUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SplashActivity : BaseMvpActivity() {

    internal val TAG = SplashActivity::class.java.simpleName

    internal var autoLoginStartTime: Long = 0 //自动登录开始时间
    internal var autoLoginEndTime: Long = 0 //自动登录结束时间
    override fun getLayoutResId(): Int = R.layout.aty_splash


    /**
     * NORMAL_DELAY is the shortest time the splash stays visible; AUTO_LOGIN_DELAY is the deadline
     * for an account refresh before falling back to login.
     */
    companion object {
        /** 登录逻辑的延迟  */
        const val AUTO_LOGIN_DELAY = 6000L

        /** 默认的跳转延迟时间  */
        const val NORMAL_DELAY = 3000L
    }

    override fun bindPresenter(): AbstractPresenter<*, *>? = null

    override fun isNeedCheckReadWritePermission() = false
    /**
     * The base class's status bar setup is switched off because onCreate configures the bar itself
     * through LutoSystemBar.
     */
    override fun isNeedSetStatusBar() = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LutoSystemBar.Builder(this)
                .translucentForImageView(null).build()
    }

    private fun toLogin() {
        // Observable.timer emits once and then completes, so the jump to LoginActivity happens in
        // onComplete, NORMAL_DELAY after initView.
        Observable.timer(NORMAL_DELAY, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(
                        object : Observer<Long> {
                            override fun onSubscribe(d: Disposable) {
                                rxLifeManager.add(d)
                            }

                            override fun onNext(t: Long) {
                            }

                            override fun onError(e: Throwable) {
                                CoreLogUtil.e(TAG, "initView -> onError")
                            }

                            override fun onComplete() {
                                CommActivityUtil.jump2TargetAct(mActivity, LoginActivity::class.java)
                                finish()
                            }
                        }
                )
    }

    /**
     * End point of the refresh path; it clears rxLifeManager, which still holds the
     * AUTO_LOGIN_DELAY fallback timer, before finishing.
     */
    internal fun jumpNextPage() {
        CommActivityUtil.jump2TargetAct(mActivity, MainActivity::class.java)
        rxLifeManager.clear()
        finish()
    }

    /**
     * 自动刷新用户信息
     */
    private fun updateUserInfo() {
        CoreLogUtil.i(TAG, "自动登录开始")
        // Read again in the callback to measure how long the refresh took.
        autoLoginStartTime = System.currentTimeMillis()
        AccountUtil.obtainAccountInfo(object : LoginCallback {
            // Called on success and failure alike: isSuccess and reason are only logged, and
            // either way this path ends in MainActivity.
            override fun callback(isSuccess: Boolean, reason: String) {
                CoreLogUtil.i(TAG, "isSuccess = $isSuccess" + "  reason = $reason")
                autoLoginEndTime = System.currentTimeMillis()
                val elapsedTime = autoLoginEndTime - autoLoginStartTime
                // Pads the wait up to NORMAL_DELAY. A callback after 1200 ms starts an 1800 ms
                // timer, so MainActivity opens 3000 ms after the start. A callback after 4000 ms
                // jumps at once.
                if (elapsedTime < NORMAL_DELAY) {
                    val loginDelay = Observable.timer(NORMAL_DELAY - elapsedTime, TimeUnit.MILLISECONDS)
                            .compose(RxScheduler.ioMainScheduler())
                            .subscribe { _ ->
                                CoreLogUtil.i(TAG, "自动登录结束")
                                jumpNextPage()
                            }
                    rxLifeManager.add(loginDelay)
                } else {
                    jumpNextPage()
                }
            }
        }, rxLifeManager)
        // Started right after the refresh call, not inside its callback, so it counts from the
        // same moment; at 6000 ms it leads to LoginActivity.
        Observable.timer(AUTO_LOGIN_DELAY, TimeUnit.MILLISECONDS)//为防止永远不跳转页面,增加这个延迟
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(
                        object : Observer<Long> {
                            override fun onSubscribe(d: Disposable) {
                                rxLifeManager.add(d)
                            }

                            override fun onNext(t: Long) {
                                // Clears rxLifeManager, which was handed to obtainAccountInfo and
                                // holds any padding timer, before leaving for LoginActivity.
                                rxLifeManager.clear()
                                CommActivityUtil.jump2TargetAct(mActivity, LoginActivity::class.java)
                                finish()
                            }

                            override fun onError(e: Throwable) {
                                CoreLogUtil.e(TAG, "initView -> onError")
                                rxLifeManager.clear()
                                CommActivityUtil.jump2TargetAct(mActivity, LoginActivity::class.java)
                                finish()
                            }

                            override fun onComplete() {

                            }
                        }
                )
    }

    override fun initView() {
        super.initView()
        hideTitleBar()
        // Only the saved login flag picks the path; a stored login still has to pass the account
        // refresh above.
        if (!SharedPreferenceUtil.isLogin()) {
            toLogin()
            CoreLogUtil.i(TAG, "还未登录，跳去登录页面")
        } else {
            updateUserInfo()
            CoreLogUtil.i(TAG, "已登录，更新药师信息")
        }
    }
}
