/*
 * A password-change screen that uses layout aty_modify_password, with a title and a right-side
 * menu entry labelled "保存" attached to a click listener.
 */
package cn.sytalor.pharmacist.feature.setting

import android.view.View

import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity

class ModifyPasswordActivity : BaseMvpActivity() {


    override fun initView() {
        super.initView()
        setTitlebarTitle("修改密码")
        setTvMenuRight(text = "保存", listener = View.OnClickListener {
             //@TODO 保存
        })
    }

    override fun getLayoutResId(): Int = R.layout.aty_modify_password
}
