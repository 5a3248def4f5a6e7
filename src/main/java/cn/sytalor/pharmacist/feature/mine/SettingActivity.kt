/*
 * Shows the settings screen. initListener points five entries at this activity's onClick, which
 * dispatches by view id. The entries open the password change, notification settings and about
 * screens, or ask for confirmation before logging out.
 */
package cn.sytalor.pharmacist.feature.mine

import android.view.View

import cn.sytalor.ep.yqw.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.feature.setting.ModifyPasswordActivity
import cn.sytalor.pharmacist.feature.setting.MsgNotifySettingActivity
import cn.sytalor.south.wind.lib.basic.util.AccountUtil
import cn.sytalor.widget.dialog.WtCustomAlertDialog

import com.sytalor.common.utils.CommActivityUtil
import kotlinx.android.synthetic.main.aty_setting.*

class SettingActivity : BaseMvpActivity(), View.OnClickListener {

    override fun getLayoutResId(): Int {
        // Fully qualified because the imported R is cn.sytalor.ep.yqw.R, and the ids matched in
        // onClick come from that class.
        return cn.sytalor.pharmacist.R.layout.aty_setting
    }

    override fun initView() {
        super.initView()
        setTitlebarTitle("设置")
    }


    override fun initListener() {
        super.initListener()
        miPwdReset.setOnClickListener(this)//修改密码
        miMsgSetting.setOnClickListener(this)//消息通知设置
        miFeedback.setOnClickListener(this)//意见反馈
        miAbout.setOnClickListener(this)//关于
        tvExitLogin.setOnClickListener(this)//退出登录
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {

            //修改密码
            R.id.miPwdReset -> CommActivityUtil.jump2TargetAct(mActivity, ModifyPasswordActivity::class.java)
            //消息通知设置
            R.id.miMsgSetting -> CommActivityUtil.jump2TargetAct(mActivity,
                MsgNotifySettingActivity::class.java)
            //意见反馈
            R.id.miFeedback -> {
            }
            //关于
            R.id.miAbout -> CommActivityUtil.jump2TargetAct(mActivity, AboutActivity::class.java)
            //退出登录
            R.id.tvExitLogin -> {
                // Logout runs only from the positive button. The negative button passes a null
                // listener, and this activity does not finish itself after either choice.
                WtCustomAlertDialog.Builder(mActivity)
                    .setTitle("退出登录")
                    .setMessage("确定退出当前账号？")
                    .setPositiveBtn("确定", View.OnClickListener { AccountUtil.loginOut() })
                    .setNegativeBtn("取消", null)
                    .create().show()
            }
        }
    }
}
