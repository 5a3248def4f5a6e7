/*
 * Runs the account session: it requests verification codes, logs in by code or password, fetches
 * account info and logs out. A successful login saves tokens through SharedPreferenceUtil and then
 * calls obtainAccountInfo, which stores the profile, answers the callback and starts XMPP. A
 * failed info fetch empties the tokens. Login conflicts and token expiry go through loginOut,
 * which stops XMPP, wipes stored data and reopens the login activity in a fresh task.
 */
package cn.sytalor.south.wind.lib.basic.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent

import cn.sytalor.core.rx.RxLifeManager
import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreAppInfoUtil
import cn.sytalor.core.util.CoreToastUtil
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.south.wind.lib.basic.BasicLibApp
import cn.sytalor.south.wind.lib.basic.http.Api
import cn.sytalor.south.wind.lib.basic.http.req.GetCheckCodeReq
import cn.sytalor.south.wind.lib.basic.http.req.LoginUseCodeReq
import cn.sytalor.south.wind.lib.basic.http.req.LoginUsePwReq
import cn.sytalor.south.wind.lib.basic.http.req.ObtainAccountInfoReq
import cn.sytalor.south.wind.lib.basic.http.resp.GetCheckCodeResp
import cn.sytalor.south.wind.lib.basic.http.resp.LoginData
import cn.sytalor.south.wind.lib.basic.http.resp.LoginResp
import cn.sytalor.south.wind.lib.basic.http.resp.ObtainAccountInfoResp

import com.sytalor.common.helper.CommDelayDoHelper
import com.sytalor.common.interfaces.CommIDelayActive
import com.sytalor.common.manager.CommActivityManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.HashMap

/**
 * @description        ：Account util
 */

object AccountUtil {
    /**
     * Code type for getCheckCode; only this value and GET_MODIFY_PW_CODE are accepted.
     */
    const val GET_LOGIN_CODE = 1
    private const val GET_MODIFY_PW_CODE = 3
    /**
     * Fully qualified activity name for loginOut, paired with this app's package name in the
     * ComponentName, so the class must exist in this package.
     */
    private const val DEFAULT_LOGIN_CLASS = "cn.sytalor.pharmacist.feature.account.LoginActivity"

    //是否在登录界面，防止多少token失效同时弹出
    var isOnLoginPage = false

    //用于设置登出 登入时 打开的activity
    private var sLoginClass = DEFAULT_LOGIN_CLASS

    /**
     * Time in milliseconds of the latest token-invalid signal seen outside the login page; it is
     * moved even when the signal is dropped.
     */
    private var mLastTokenInvalidateTime = 0L

    /**
     * Null until initOperator is called, and startXmpp and stopXmpp do nothing while it is null.
     */
    var xmppOperator: IXmppOperator? = null

    /**
     * 初始化一个Xmpp操作类的实例
     */
    fun initOperator(xmppOperator: IXmppOperator) {
        this.xmppOperator = xmppOperator
    }

    /**
     * 启动Xmpp
     */
    private fun startXmpp() {
        xmppOperator?.startXmpp()
    }

    private fun stopXmpp() {
        xmppOperator?.stopXmpp()
    }

    /**
     * 清除token
     */
    @JvmStatic
    fun clearLoginToken() {
        val params = HashMap<String, String>()
        // Keys are overwritten with empty strings, not removed.
        params["TOKEN"] = ""
        params.put("REFRESH_TOKEN", "")
        params["PORTAL_ID"] = ""
        params["NAME"] = ""
        params["expires_in"] = ""
        SharedPreferenceUtil.putStringMap(params)
    }

    private fun saveLoginToken(data: LoginData) {
        // Only non-null fields are put into the map; a null field is skipped rather than written
        // as empty.
        val params = HashMap<String, String>()
        data.access_token?.let {
            params.put("TOKEN", it)
        }
        data.refresh_token?.let { params.put("REFRESH_TOKEN", it) }
        data.userId?.let { params.put("PORTAL_ID", it) }
        data.userName?.let { params.put("NAME", it) }
        data.expires_in?.let { params.put("expires_in", it) }
        SharedPreferenceUtil.putStringMap(params)
    }

    /**
     * 获取验证码
     * @param mobile mobile
     * @param type 参考AccountUtils中常量
     * @param callback callback
     */
    fun getCheckCode(mobile: String, type: Int, rxLifeManager: RxLifeManager, callback: GetCodeCallback) {
        // Maps the type to a request. Any other type, for example 2, reports (false, message) and
        // returns without a network call.
        val req = when (type) {
            GET_LOGIN_CODE -> GetCheckCodeReq.login(mobile)
            GET_MODIFY_PW_CODE -> GetCheckCodeReq.modifyPassword(mobile)
            else -> {
                callback.callback(false, "type错误")
                return
            }
        }

        NetWorkOperationUtil.getApi(Api::class.java)
            .getCheckCode(req).compose(RxScheduler.ioMainScheduler())
            .subscribe(object : AbstractNetWorkOperationObserver<GetCheckCodeResp>(rxLifeManager) {
                override fun onResponse(isSuccess: Boolean, response: GetCheckCodeResp?, msg: String?, disposable: Disposable?) {

                    // Success is judged by the response's data flag, not by isSuccess. A null
                    // response or null data counts as failure and reports the server message or a
                    // default text.
                    if (response?.data?.isSuccess == true) {
                        callback.callback(true, "获取验证码成功")
                    } else {
                        callback.callback(false, msg ?: "服务器内部错误")
                    }

                }

            })

    }

    /**
     * 登录
     * @param mobile 手机号
     * @param code 验证码
     * @param callback callback
     */
    fun loginUseCode(mobile: String, code: String, callback: LoginCallback, rxLifeManager: RxLifeManager) {
        NetWorkOperationUtil.getApi(Api::class.java)
            .loginUseCode(LoginUseCodeReq(mobile, code)).compose(RxScheduler.ioMainScheduler())
            .subscribe(object : AbstractNetWorkOperationObserver<LoginResp>(rxLifeManager) {

                override fun onResponse(isSuccess: Boolean, response: LoginResp?, msg: String?, disposable: Disposable?) {


                    // Both isSuccess and non-null data are needed. Tokens are then saved and the
                    // callback is answered later by obtainAccountInfo, not here.
                    if (isSuccess && response != null && response.data != null) {
                        //保存token
                        saveLoginToken(response.data)
                        obtainAccountInfo(callback, rxLifeManager)
                    } else {
                        callback.callback(false, msg ?: "服务器内部错误")
                    }
                }
            })
    }

    /**
     * 密码登录
     */
    fun loginUsePassword(account: String, password: String, callback: LoginCallback, rxLifeManager: RxLifeManager) {
        NetWorkOperationUtil.getApi(Api::class.java)
            .loginUsePw(LoginUsePwReq(account, password)).compose(RxScheduler.ioMainScheduler())
            .subscribe(object : AbstractNetWorkOperationObserver<LoginResp>(rxLifeManager) {
                override fun onResponse(isSuccess: Boolean, response: LoginResp?, msg: String?, disposable: Disposable?) {
                    // Same path as code login: save the tokens, then let obtainAccountInfo answer
                    // the callback.
                    if (isSuccess && response != null && response.data != null) {
                        saveLoginToken(response.data)
                        obtainAccountInfo(callback, rxLifeManager)
                    } else {
                        callback.callback(false, msg ?: "服务器内部错误")
                    }
                }
            })
    }

    @SuppressLint("CheckResult")
    @JvmStatic
    fun loginConflict() {
        //用户别的地方登录
        Observable.just(1).compose(RxScheduler.ioMainScheduler()).subscribe({
            CoreToastUtil.showShort("当前账号已在其他地方登录")
            CommDelayDoHelper.delayDoSomething(2, object : CommIDelayActive {
                override fun doSomething() {
                    loginOut()
                }
            })

        })
    }

    /**
     * 获取账户信息
     * @param callback callback
     */
    fun obtainAccountInfo(callback: LoginCallback, rxLifeManager: RxLifeManager) {
        NetWorkOperationUtil.getApi(Api::class.java)
            .obtainUserInfo(ObtainAccountInfoReq())
            .compose(RxScheduler.ioMainScheduler())
            .subscribe(object : AbstractNetWorkOperationObserver<ObtainAccountInfoResp>(rxLifeManager) {
                override fun onResponse(isSuccess: Boolean, response: ObtainAccountInfoResp?, msg: String?, disposable: Disposable?) {
                    // The profile is stored and success reported before XMPP starts. On failure,
                    // the tokens saved by the login step are emptied, so a half-finished login
                    // keeps no token.
                    if (isSuccess && response?.data != null) {
                        //获取到的用户信息保存到shareprefrences中
                        SharedPreferenceUtil.updateAccountInfo(response.data)
                        callback.callback(true, "")
                        startXmpp()

                    } else {
                        clearLoginToken()
                        callback.callback(false, msg ?: "服务器内部错误")
                    }

                }

            })

    }

    /**
     *退出登录
     */
    @JvmStatic
    fun loginOut() {

        // Order: stop XMPP, empty the tokens, clear all preferences, finish every tracked
        // activity, then start the login activity.
        stopXmpp()

        //清除token
        clearLoginToken()
        //清除sharepreference
        SharedPreferenceUtil.clearAll()
        //跳出所有页面，重新打开loginActivity
        CommActivityManager.getInstance().finishAllActivity()
        val intent = Intent()
        intent.component = ComponentName(CoreAppInfoUtil.getPackageName(), sLoginClass)
        // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // required, and CLEAR_TASK leaves the login screen alone in its task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        BasicLibApp.mApplication.startActivity(intent)
    }

    /**
     * token失效
     */
    //当登录失效的时候过滤掉连续的登录失效
    @SuppressLint("CheckResult")
    fun tokenInvalid() {
        // Signals are ignored entirely while the login page is shown.
        if (isOnLoginPage) {
            return
        } else {
            // A signal within 3000 ms of the previous one is dropped but still moves the
            // timestamp. With calls at 0, 2000 and 4000 ms, only the first one logs out, since
            // each gap is under 3000.
            if (System.currentTimeMillis() - mLastTokenInvalidateTime < 3000) {
                mLastTokenInvalidateTime = System.currentTimeMillis()
                //不再重复弹出Toast登录信息失效
                return
            }
        }

        mLastTokenInvalidateTime = System.currentTimeMillis()

        // The toast goes through the scheduler, while loginOut runs directly on the calling
        // thread.
        Observable.just(1).compose(RxScheduler.ioMainScheduler())
            .subscribe({ CoreToastUtil.showShort("登录验证失效，请重新登录。") })
        loginOut()
    }

}
