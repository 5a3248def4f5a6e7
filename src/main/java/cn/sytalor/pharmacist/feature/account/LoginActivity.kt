/*
 * Runs the login screen, where a user signs in with either an account and password or a mobile
 * number and SMS verification code. Two tabs switch between the modes, and a small indicator image
 * slides under the selected tab. initView prefills a saved account, and initListener wires the
 * tabs, the login button, the code request and a repeated-click gesture on the logo. Both login
 * calls go through AccountUtil with rxLifeManager, and success opens MainActivity. A successful
 * code request starts a countdown that keeps the get-code button disabled until it ends.
 */
package cn.sytalor.pharmacist.feature.account

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreViewUtil
import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.feature.main.MainActivity
import cn.sytalor.pharmacist.feature.setting.ServerConfigSettingActivity
import cn.sytalor.pharmacist.utils.StringUtils
import cn.sytalor.pharmacist.widget.ClearEditText
import cn.sytalor.south.wind.lib.basic.util.AccountUtil
import cn.sytalor.south.wind.lib.basic.util.GetCodeCallback
import cn.sytalor.south.wind.lib.basic.util.LoginCallback
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

import com.sytalor.common.interfaces.CommSimpleCallBack
import com.sytalor.common.utils.CommActivityUtil
import com.sytalor.common.utils.CommFormValidatorUtil
import com.sytalor.common.utils.CommStraightClickManager

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * @依赖 AccountUtil SharedPreferenceUtil
 */
class LoginActivity : BaseMvpActivity() {

    companion object {
        private const val TAG = "LoginActivity"
        /**
         * Countdown length in seconds, used both as the interval's emission count and as the first
         * label shown.
         */
        private const val CLOCK_COUNT = 60L
    }

    override fun getLayoutResId(): Int {
        return R.layout.aty_login
    }

    override fun initView() {
        super.initView()

        hideTitleBar()

        val tvUsePw = findViewById(R.id.tvLoginUsePw) as TextView
        val defaultSelectPw = tvUsePw.isSelected

        // The saved account always fills the password tab, but it fills the code tab only when it
        // passes the phone check, since that tab needs a mobile number.
        val account = SharedPreferenceUtil.getString("ACCOUNT")
        if (!TextUtils.isEmpty(account)) {
            (findViewById(R.id.etMobileLoginUsePW) as ClearEditText).setText(account)
            CoreViewUtil.setEditTextCursorLocation(findViewById(R.id.etMobileLoginUsePW) as ClearEditText)
            if (CommFormValidatorUtil.checkPhoneNum(account)) {
                (findViewById(R.id.etMobileLoginUseVerifyCode) as ClearEditText).setText(account)
                CoreViewUtil.setEditTextCursorLocation(findViewById(R.id.etMobileLoginUseVerifyCode) as ClearEditText)
            }
        }
    }

    private fun startClock() {
        (findViewById(R.id.tvGetVerifyCodeLogin) as TextView) isEnabled false
        (findViewById(R.id.tvGetVerifyCodeLogin) as TextView) text "${CLOCK_COUNT}秒"
        // The interval has a 1-second initial delay and a 1-second period, and take(60) limits it
        // to values 0..59, so the last tick comes about 60 seconds after the click.
        Observable
                .interval(1, 1, TimeUnit.SECONDS)
                .take(CLOCK_COUNT)
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(object : Observer<Long> {
                    // Set in onSubscribe, which RxJava calls before any other callback, so
                    // onComplete and onError can remove it from rxLifeManager.
                    private lateinit var mDisposable: Disposable

                    // After the last tick, the label goes back to the get-code text and the button
                    // is enabled again.
                    override fun onComplete() {
                        rxLifeManager remove mDisposable
                        (findViewById(R.id.tvGetVerifyCodeLogin) as TextView) text "验证码"
                        (findViewById(R.id.tvGetVerifyCodeLogin) as TextView) isEnabled true
                    }

                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                        rxLifeManager add mDisposable
                    }

                    override fun onNext(t: Long) {
                        // Example: t=0 gives 59 and t=58 gives 1. At t=59 the value is 0, so
                        // nothing is written and onComplete restores the label right after.
                        val countDown = CLOCK_COUNT - t - 1
                        if (countDown > 0) {
                            (findViewById(R.id.tvGetVerifyCodeLogin) as TextView) text "${countDown}秒"
                        }
                    }

                    // On failure the button is restored the same way as on completion, so the user
                    // is never left without a way to request a code.
                    override fun onError(e: Throwable) {
                        rxLifeManager remove mDisposable
                        (findViewById(R.id.tvGetVerifyCodeLogin) as TextView) text "验证码"
                        (findViewById(R.id.tvGetVerifyCodeLogin) as TextView) isEnabled true
                    }

                })
    }

    /**
     * The password tab starts selected, and that selection state is what loginListener reads to
     * choose the login mode.
     */
    override fun initListener() {
        super.initListener()

        (findViewById(R.id.tvLoginUsePw) as TextView) isSelected true
        (findViewById(R.id.tvLoginUsePw) as TextView).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Views have no size until layout, so placement waits for the first global layout. The
            // listener removes itself so it runs only once. The x passed is half the password
            // tab's width, which is the middle of the first tab.
            override fun onGlobalLayout() {
                (findViewById(R.id.tvLoginUsePw) as TextView).viewTreeObserver.removeOnGlobalLayoutListener(this)

                //调整指示器位置
                setIvIndicatorPosition(((findViewById(R.id.tvLoginUsePw) as TextView).right - (findViewById(R.id.tvLoginUsePw) as TextView).left) / 2)
            }
        })

        (findViewById(R.id.tvLoginUsePw) as TextView) onClick loginWayListener
        (findViewById(R.id.tvLoginUseVerifyCode) as TextView) onClick loginWayListener

        (findViewById(R.id.btnLogin) as Button) onClick loginListener
        (findViewById(R.id.tvGetVerifyCodeLogin) as TextView) onClick object : View.OnClickListener {
            override fun onClick(view: View?) {
                //使用验证码登录
                val mobile = (findViewById(R.id.etMobileLoginUseVerifyCode) as ClearEditText).text.toString().trim()
                // A code is requested only for a number that passes StringUtils.checkPhoneNum.
                // Anything else shows a toast without a network call.
                if (StringUtils.checkPhoneNum(mobile)) {
                    getCheckCode(mobile)
                } else {
                    showToast("请输入正确的11位手机号码")
                }
            }

        }
        // 连续点击Logo进入服务器配置页面
        val commStraightClickManager = CommStraightClickManager(findViewById(R.id.ivLoginLogo) as ImageView)
        // Tapping the logo several times in a row opens ServerConfigSettingActivity.
        // CommStraightClickManager decides what counts as a run of taps.
        commStraightClickManager onClick object : CommSimpleCallBack {
            override fun doSomething() {
                CommActivityUtil.jump2TargetAct(mActivity, ServerConfigSettingActivity::class.java)
            }
        }
    }

    /**
     * Clicking a tab that is already selected does nothing. Otherwise both tabs' selection, the
     * indicator position and which input group is visible are switched together.
     */
    private val loginWayListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tvLoginUsePw -> {
                    if (!(findViewById(R.id.tvLoginUsePw) as TextView).isSelected) {
                        (findViewById(R.id.tvLoginUsePw) as TextView) isSelected true
                        (findViewById(R.id.tvLoginUseVerifyCode) as TextView) isSelected false

                        //调整指示器位置
                        setIvIndicatorPosition(((findViewById(R.id.tvLoginUsePw) as TextView).right - (findViewById(R.id.tvLoginUsePw) as TextView).left) / 2)

                        (findViewById(R.id.llLoginUsePw) as LinearLayout) visible true
                        (findViewById(R.id.llLoginUseVerifyCode) as LinearLayout) visible false
                    }
                }
                // The indicator centre is the password tab's width plus half the code tab's width.
                // Example: two 200px tabs give x=300, and a 40px indicator then gets a left margin
                // of 280.
                R.id.tvLoginUseVerifyCode -> {
                    if (!(findViewById(R.id.tvLoginUseVerifyCode) as TextView).isSelected) {
                        (findViewById(R.id.tvLoginUsePw) as TextView) isSelected false
                        (findViewById(R.id.tvLoginUseVerifyCode) as TextView) isSelected true

                        //调整指示器位置
                        setIvIndicatorPosition((findViewById(R.id.tvLoginUsePw) as TextView).width + ((findViewById(R.id.tvLoginUseVerifyCode) as TextView).right - (findViewById(R.id.tvLoginUseVerifyCode) as TextView).left) / 2)

                        (findViewById(R.id.llLoginUsePw) as LinearLayout) visible false
                        (findViewById(R.id.llLoginUseVerifyCode) as LinearLayout) visible true
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * The dialog is dismissed and the server's reason is toasted whether or not the request
     * succeeds. Only success starts the countdown.
     */
    private fun getCheckCode(mobile: String) {
        showDialog()
        AccountUtil.getCheckCode(mobile, AccountUtil.GET_LOGIN_CODE, rxLifeManager, object : GetCodeCallback {
            override fun callback(isSuccess: Boolean, reason: String) {
                if (isSuccess) {
                    startClock()
                }
                showToast(reason)
                dismissDialog()
            }
        })
    }

    /**
     * The mode comes from whether tvLoginUsePw is selected. Inputs are trimmed before checking, so
     * leading or trailing spaces don't count toward the minimum lengths.
     */
    private val loginListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if ((findViewById(R.id.tvLoginUsePw) as TextView).isSelected) {
                val account = (findViewById(R.id.etMobileLoginUsePW) as ClearEditText).text.toString().trim()
                val pw = (findViewById(R.id.etPwLogin) as ClearEditText).text.toString().trim()
                // The empty-account check comes before the length check. For example, account
                // "abc" with password "12345" shows the minimum-password-length toast, and an
                // empty account shows the empty-account toast whatever the password is.
                if (account.isNotEmpty() && pw.length >= 6) {
                    loginUsePw(account, pw)
                } else if (account.isEmpty()) {
                    showToast("账号不能为空")
                } else {
                    showToast("密码最小长度为6位")
                }
            } else {
                val mobile = (findViewById(R.id.etMobileLoginUseVerifyCode) as ClearEditText).text.toString().trim()
                val code = (findViewById(R.id.etVerifyCodeLogin) as TextView).text.toString().trim()
                // Needs a valid phone number and a code of at least 4 characters. An invalid
                // number is reported before a short code.
                if (StringUtils.checkPhoneNum(mobile) && code.length >= 4) {
                    loginUseCode(mobile, code)
                } else if (!StringUtils.checkPhoneNum(mobile)) {
                    showToast("请输入正确的11位手机号码")
                } else {
                    showToast("验证码最小长度为4位")
                }
            }
        }
    }

    /**
     * On failure only the reason is toasted and the screen stays. In both outcomes the dialog is
     * closed in the callback.
     */
    private fun loginUsePw(account: String, pw: String) {
        showDialog("正在登录", false)
        AccountUtil.loginUsePassword(account, pw, object : LoginCallback {
            override fun callback(isSuccess: Boolean, reason: String) {
                if (isSuccess) {
                    loginSuccess()
                } else {
                    showToast(reason)
                }
                dismissDialog()
            }
        }, rxLifeManager)
    }

    /**
     * Same flow as loginUsePw, but with the mobile number and SMS code.
     */
    private fun loginUseCode(mobile: String, code: String) {
        showDialog("正在登录", false)
        AccountUtil.loginUseCode(mobile, code, object : LoginCallback {
            override fun callback(isSuccess: Boolean, reason: String) {
                if (isSuccess) {
                    loginSuccess()
                } else {
                    showToast(reason)
                }
                dismissDialog()
            }

        }, rxLifeManager)
    }

    /**
     * finish() takes the login screen off the back stack, so pressing back from MainActivity does
     * not come back here.
     */
    private fun loginSuccess() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onResume() {
        // Set on every resume but cleared only in onDestroy, so the flag stays true while this
        // activity sits behind another one, such as the server config screen.
        AccountUtil.isOnLoginPage = true
        super.onResume()
    }

    override fun onDestroy() {
        AccountUtil.isOnLoginPage = false
        super.onDestroy()
    }

    /**
     * x is the wanted centre of the indicator, so half its width is subtracted to get the left
     * margin. The cast means the indicator's parent must be a LinearLayout, and requestLayout
     * applies the new margin.
     */
    private infix fun setIvIndicatorPosition(x: Int) {
        val leftMargin = x - (findViewById(R.id.ivIndicatorLogTab) as ImageView).width / 2
        ((findViewById(R.id.ivIndicatorLogTab) as ImageView).layoutParams as LinearLayout.LayoutParams).leftMargin = leftMargin
        (findViewById(R.id.ivIndicatorLogTab) as ImageView).requestLayout()
    }

}
