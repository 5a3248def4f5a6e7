/*
 * Shows the user's name, mobile and avatar from SharedPreferenceUtil, and opens the profile,
 * orders and settings screens from its rows. Name and mobile are set once in initView. The avatar
 * is loaded again in onResume and whenever the fragment is shown, each time with the
 * default_avatar_doctor drawable.
 */
package cn.sytalor.pharmacist.feature.main

import android.view.View

import cn.sytalor.ep.yqw.R
import cn.sytalor.pharmacist.base.BaseMvpFragment
import cn.sytalor.pharmacist.feature.mine.MineInfoActivity
import cn.sytalor.pharmacist.feature.mine.MineOrderActivity
import cn.sytalor.pharmacist.feature.mine.SettingActivity
import cn.sytalor.photo.util.PhotoGlideUtil
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

import com.sytalor.common.utils.CommActivityUtil

import kotlinx.android.synthetic.main.fragment_mine.*

/**
 *  我的
 */
class MineFragment : BaseMvpFragment(), View.OnClickListener {

    override fun getLayoutResId(): Int {
        return cn.sytalor.pharmacist.R.layout.fragment_mine
    }

    override fun initView() {
        super.initView()
        tvName.text = SharedPreferenceUtil.getString("NAME")
        tvMobile.text = SharedPreferenceUtil.getString("MOBILE")
        PhotoGlideUtil.loadCircleImage(mActivity, SharedPreferenceUtil.getString("USER_AVATAR_URL"), cn.sytalor.pharmacist.R.drawable.default_avatar_doctor, ivAvatar)
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when logged in and the view is attached, so an avatar URL stored after
        // initView is picked up.
        if (SharedPreferenceUtil.isLogin() && isAttachView) {
            PhotoGlideUtil.loadCircleImage(mActivity, SharedPreferenceUtil.getString("USER_AVATAR_URL"), cn.sytalor.pharmacist.R.drawable.default_avatar_doctor, ivAvatar)
        }
    }

    // Runs when the fragment is shown or hidden by a fragment transaction. The avatar is reloaded
    // only on show, under the same login and view checks as onResume.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (SharedPreferenceUtil.isLogin() && !hidden && isAttachView) {
            PhotoGlideUtil.loadCircleImage(mActivity, SharedPreferenceUtil.getString("USER_AVATAR_URL"), cn.sytalor.pharmacist.R.drawable.default_avatar_doctor, ivAvatar)
        }
    }

    override fun initListener() {
        super.initListener()
        rlInfo.setOnClickListener(this)
        miMineOrder.setOnClickListener(this)
        miSetting.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view maps to -1, which matches none of the rows.
        when (v?.id ?: -1) {
            R.id.rlInfo -> CommActivityUtil.jump2TargetAct(mActivity,MineInfoActivity::class.java)
            R.id.miMineOrder -> CommActivityUtil.jump2TargetAct(mActivity,MineOrderActivity::class.java)
            R.id.miSetting -> CommActivityUtil.jump2TargetAct(mActivity,SettingActivity::class.java)
        }
    }
}
