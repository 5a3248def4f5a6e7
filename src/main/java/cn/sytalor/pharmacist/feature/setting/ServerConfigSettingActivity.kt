/*
 * Lets the user pick the server address prefix from production, test or a custom value and save it
 * before the screen closes. Setup clears the three radio buttons, attaches their listeners and
 * then checks one by matching the current prefix. That check fires the matching listener, which
 * fills both text fields. Saving trims both fields and requires each to be non-empty. It then
 * writes the .Net field to preferences, clears the Retrofit cache and blanks the stored drugstore
 * code. A CommStraightClickManager on the root view starts CommHideValueActivity with
 * HideValueUtil.packageList().
 */
package cn.sytalor.pharmacist.feature.setting

import android.text.TextUtils

import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.config.HideValueUtil
import cn.sytalor.south.wind.lib.basic.http.configs.ApiServiceConfig
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

import com.sytalor.common.interfaces.CommSimpleCallBack
import com.sytalor.common.ui.CommHideValueActivity
import com.sytalor.common.utils.CommStraightClickManager

import kotlinx.android.synthetic.main.aty_set_server_config.*

class ServerConfigSettingActivity : BaseMvpActivity() {

    // Prefixes captured on entry, so the Custom button can restore them after the user has
    // switched to production or test and back.
    private var mJavaHttpPrefix: String? = null
    private var mNetHttpPrefix: String? = null

    override fun getLayoutResId(): Int = R.layout.aty_set_server_config

    override fun isNeedCheckReadWritePermission(): Boolean {
        return false
    }

    override fun initView() {
        super.initView()
        setTitlebarTitle("服务器设置")
        // Cleared before the listeners exist, so no button starts checked and clearing fires
        // nothing; the `when` below then checks exactly one.
        rbProduction.isChecked = false
        rbTest.isChecked = false
        rbCustom.isChecked = false
        mNetHttpPrefix = ApiServiceConfig.instance.httpPrefix
        // Both fields start from the same httpPrefix value.
        mJavaHttpPrefix = ApiServiceConfig.instance.httpPrefix
        rbProduction.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etJavaHttpPrefix.setText(ApiServiceConfig.instance.httpPrefixWithProduction)
                etNetHttpPrefix.setText(ApiServiceConfig.instance.httpPrefixWithProduction)
            }
        }
        rbTest.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etJavaHttpPrefix.setText(ApiServiceConfig.instance.httpPrefixWithTest)
                etNetHttpPrefix.setText(ApiServiceConfig.instance.httpPrefixWithTest)
            }
        }
        rbCustom.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etNetHttpPrefix.setText(mNetHttpPrefix)
                etJavaHttpPrefix.setText(mJavaHttpPrefix)
            }
        }
        // Checking a button here runs its listener. For example, if httpPrefix equals
        // httpPrefixWithProduction, both fields show the production prefix. A value matching
        // neither branch selects Custom, which shows the current prefix.
        when (mNetHttpPrefix) {
            ApiServiceConfig.instance.httpPrefixWithProduction -> rbProduction.isChecked = true
            "http://yun-test.example:6020" -> rbTest.isChecked = true
            else -> rbCustom.isChecked = true
        }
    }

    override fun initListener() {
        super.initListener()

        CommStraightClickManager(rootView).onClick(object : CommSimpleCallBack {
            override fun doSomething() {
                CommHideValueActivity.startCurrentAty(mActivity, HideValueUtil.packageList())
            }
        })

        btnSaveConfig.setOnClickListener {
            // The `<= ' '` predicate strips spaces and control characters, so a field holding only
            // whitespace becomes empty and is rejected below.
            val netHttpPrefix = etNetHttpPrefix.text.toString().trim { it <= ' ' }
            val javaHttpPrefix = etJavaHttpPrefix.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(netHttpPrefix)) {
                showToast("输入.Net平台请求前缀")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(javaHttpPrefix)) {
                showToast("输入Java平台请求前缀")
                return@setOnClickListener
            }
            // Only the .Net field is stored, under the key SERVER_HTTP; the Java field is
            // validated but not written.
            SharedPreferenceUtil.putString("SERVER_HTTP",netHttpPrefix )
            NetWorkOperationUtil.clearRetrofitCache()  //清除Retrofit缓存
            SharedPreferenceUtil.putString("last_choice_drugstore_code","")
            finish()
        }

    }
}
