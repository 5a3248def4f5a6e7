/*
 * Loads the message notification settings from the server, shows them as two check boxes and a
 * hint-mode label, and saves each change right away. After every successful load or save, the
 * three values are stored as "1"/"0" strings in SharedPreferences under is_notify_on,
 * IS_VISIT_SOUND_ON and HINT_MODE. A failed save restores the widgets from those stored values.
 * Listeners are attached only in fillLayout, after the initial state is set, so loading does not
 * cause a save.
 */
package cn.sytalor.pharmacist.feature.setting

import android.view.View

import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.http.AppApi
import cn.sytalor.pharmacist.http.req.SaveMsgSettingReq
import cn.sytalor.pharmacist.http.resp.GetMsgSettingResp
import cn.sytalor.pharmacist.http.resp.MsgSettingData
import cn.sytalor.south.wind.lib.basic.http.base.BaseApiReq
import cn.sytalor.south.wind.lib.basic.http.base.OperationApiResp
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil
import cn.sytalor.widget.dialog.WtMoreOptionDownToUpDialog

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.aty_msg_setting.*

class MsgNotifySettingActivity : BaseMvpActivity() {

    companion object {
        /**
         * Index 0 matches hintMode "0" and index 1 matches "1"; tvHintInterval.isSelected records
         * which one applies.
         */
        private val HINT = arrayOf("新订单提醒一次", "未受理订单持续提醒")
    }

    // Set while revertSetting puts the switches back, so that does not save again.
    private var isReverting = false

    override fun initView() {
        super.initView()
        setTitlebarTitle("消息设置")
        // llMsgSetting is made visible only in fillLayout, so a failed load leaves the controls
        // without data or listeners.
        getMsgSetting()
    }

    private fun getMsgSetting() {
        showDialog()
        NetWorkOperationUtil.getApi(AppApi::class.java).getMsgSetting(BaseApiReq()).compose(RxScheduler.ioMainScheduler()).subscribe(object : AbstractNetWorkOperationObserver<GetMsgSettingResp>(rxLifeManager) {
            override fun onResponse(isSuccess: Boolean, response: GetMsgSettingResp?, msg: String?, disposable: Disposable?) {
                if (isSuccess && response?.data != null) {
                    fillLayout(response.data!!)
                } else {
                    showToast(msg ?: "服务器内部错误")
                }
                // The progress dialog is dismissed on both success and failure.
                dismissDialog()
            }
        })
    }

    private fun showHintSelection() {
        WtMoreOptionDownToUpDialog.Builder(this)
                .setContentArray(HINT)
                .setOnItemClickListener(object : WtMoreOptionDownToUpDialog.OnItemClickListener {
                    override fun onItemClick(content: String?, position: Int) {
                        // Any other position leaves the selection as it was, but the code below
                        // still saves.
                        when (position) {
                            0 -> tvHintInterval.isSelected = false
                            1 -> tvHintInterval.isSelected = true
                        }
                        fillIntervalTxt()
                        // A save is sent even when the user picks the option already shown.
                        saveMsgSetting()
                    }

                })
                .create().show()
    }

    private fun fillIntervalTxt() {
        if (!tvHintInterval.isSelected) {
            tvHintInterval.text = HINT[0]
        } else {
            tvHintInterval.text = HINT[1]
        }
    }

    // Values are compared to the string "1", so "0", null or anything else counts as off.
    private fun fillLayout(data: MsgSettingData) {
        //保存本地
        SharedPreferenceUtil.putString("is_notify_on", data.mode)
        SharedPreferenceUtil.putString("IS_VISIT_SOUND_ON", data.visitSoundMode)
        SharedPreferenceUtil.putString("HINT_MODE", data.hintMode)

        cb_message_setting.isChecked = (data.mode == "1")
        cb_diagnose_tip_setting.isChecked = (data.visitSoundMode == "1")
        tvHintInterval.isSelected = (data.hintMode == "1")
        fillIntervalTxt()
        llMsgSetting.visibility = View.VISIBLE
        // Attached after the isChecked assignments above, so setting the loaded state does not
        // trigger saveMsgSetting.
        cb_message_setting.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isReverting) saveMsgSetting()
        }

        cb_diagnose_tip_setting.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isReverting) saveMsgSetting()
        }

        flHintInterval.setOnClickListener {
            showHintSelection()
        }
    }

    private fun revertSetting() {
        // CompoundButton runs its listener synchronously when setChecked changes the state. The
        // flag must therefore wrap both assignments, or the revert would start another save.
        isReverting = true
        cb_message_setting.isChecked = (SharedPreferenceUtil.getString("is_notify_on") == "1")
        cb_diagnose_tip_setting.isChecked = (SharedPreferenceUtil.getString("IS_VISIT_SOUND_ON") == "1")
        isReverting = false
        // tvHintInterval has no change listener, so it is safe to set after the flag is cleared.
        tvHintInterval.isSelected = (SharedPreferenceUtil.getString("HINT_MODE") == "1")
        fillIntervalTxt()
    }

    private fun saveMsgSetting() {
        showDialog()
        // All three values are sent together, read from the widgets' current state, even when only
        // one changed.
        val isNotify = if (cb_message_setting.isChecked) "1" else "0"
        val isVisitSound = if (cb_diagnose_tip_setting.isChecked) "1" else "0"
        val isHint = if (!tvHintInterval.isSelected) "0" else "1"
        val saveReq = SaveMsgSettingReq(isNotify, isVisitSound, isHint)
        NetWorkOperationUtil.getApi(AppApi::class.java).saveMsgSetting(saveReq).compose(RxScheduler.ioMainScheduler()).subscribe(object : AbstractNetWorkOperationObserver<OperationApiResp>(rxLifeManager) {
            override fun onResponse(isSuccess: Boolean, response: OperationApiResp?, msg: String?, disposable: Disposable?) {
                // The save counts as successful only if the call succeeded and the body's own
                // isSuccess is true.
                if (isSuccess && response != null && response.isSuccess) {
                    //保存新数据
                    SharedPreferenceUtil.putString("is_notify_on", if (cb_message_setting.isChecked) "1" else "0")
                    SharedPreferenceUtil.putString("IS_VISIT_SOUND_ON", if (cb_diagnose_tip_setting.isChecked) "1" else "0")
                    SharedPreferenceUtil.putString("HINT_MODE", if (!tvHintInterval.isSelected) "0" else "1")
                } else {
                    // For example: the user unticks cb_message_setting and the save fails.
                    // is_notify_on is still "1", so the box is ticked again without sending a new
                    // request.
                    revertSetting()
                }
                dismissDialog()
            }
        })
    }

    override fun getLayoutResId(): Int = R.layout.aty_msg_setting
}
