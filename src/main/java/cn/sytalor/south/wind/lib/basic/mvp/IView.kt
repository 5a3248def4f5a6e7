/*
 * Contract a screen fulfils for its presenter: setup hooks, loading-dialog control, and toast
 * helpers that default to CoreToastUtil short toasts.
 */
package cn.sytalor.south.wind.lib.basic.mvp

import android.support.annotation.StringRes

import cn.sytalor.core.util.CoreToastUtil

interface IView {
    fun initView()

    fun initListener()

    fun showDialog()

    fun showDialog(msg: String, cancelable: Boolean = true)

    fun dismissDialog()

    fun showToast(@StringRes msgRes: Int) {
        CoreToastUtil.showShort(msgRes)
    }

    fun showToast(msg: String?) {
        CoreToastUtil.showShort(msg)
    }
}
