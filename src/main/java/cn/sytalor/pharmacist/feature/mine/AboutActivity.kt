/*
 * Shows the about screen, titled 关于, with tvVersion set from CoreAppInfoUtil as "版本 V" plus
 * version name and the version code in brackets.
 */
package cn.sytalor.pharmacist.feature.mine

import android.widget.TextView

import cn.sytalor.core.util.CoreAppInfoUtil
import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity

/**
 * 关于: shows the app's version name and code.
 */
class AboutActivity : BaseMvpActivity() {

    override fun getLayoutResId(): Int = R.layout.aty_about

    override fun initView() {
        super.initView()
        setTitlebarTitle("关于")
        // %d needs getVersionCode to return an integer type, or String.format throws.
        findViewById<TextView>(R.id.tvVersion).text =
                String.format("版本 V%s (%d)", CoreAppInfoUtil.getVersionName(), CoreAppInfoUtil.getVersionCode())
    }
}
