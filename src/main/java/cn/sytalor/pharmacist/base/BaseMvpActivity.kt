/*
 * An abstract base activity that wraps each subclass layout in a shared title-bar layout, forwards
 * lifecycle callbacks to a list of presenters, and manages one reusable loading dialog and the
 * results of permission requests. Presenters are gathered in attachBaseContext, before onCreate,
 * so the list is complete when onCreate chooses whether to initialize itself or each presenter's
 * view. onCreate hands the intent extras or the saved state to getBundleData, inflates the layout
 * through the overridden setContentView, may request storage read permission, and then configures
 * the title bar. The title-bar views are synthetic accessors of aty_base, so the title-bar helpers
 * need that root to have been inflated first. onDestroy dismisses the dialog, clears
 * rxLifeManager, and then destroys each presenter.
 */
package cn.sytalor.pharmacist.base

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.sytalor.core.rx.RxLifeManager
import cn.sytalor.core.util.CoreDgPermissionUtil
import cn.sytalor.core.util.CoreViewUtil
import cn.sytalor.res.common.R
import cn.sytalor.south.wind.lib.basic.mvp.AbstractPresenter
import cn.sytalor.south.wind.lib.basic.mvp.IView
import cn.sytalor.system.resource.util.SrStateBarTextColorUtil
import cn.sytalor.widget.dialog.WtLoadingDialog

import com.chenyk.lutobarlib.LutoSystemBar

import kotlinx.android.synthetic.main.aty_base.*

abstract class BaseMvpActivity : AppCompatActivity(), IView {

    companion object {
        /**
         * onCreate stores this flag in the bundle it passes to getBundleData; getBundleData
         * overrides can read it to tell a recreation from a fresh start.
         */
        const val KEY_IS_RESTORE = "keyIsRestore"
    }

    // onCreate sets this to the activity; showDialog and dismissDialog return early while it is
    // still null.
    var mActivity: Activity? = null

    // The inflated subclass layout, which is added as the last child of rootView.
    var mContentView: View? = null

    /**
     * use to avoid repetitive.
     */
    private var mProgressDialog: WtLoadingDialog? = null

    // The aty_base root that holds the title bar; the subclass content is appended after its
    // existing children.
    var rootView: LinearLayout? = null

    var mPermissionUtil: CoreDgPermissionUtil? = null

    // Filled once in attachBaseContext: the presenter from bindPresenter comes first, then
    // bindPresenterList in its own order, with no duplicate check. Every lifecycle forward walks
    // the list in this order.
    private val mPresenterList: ArrayList<AbstractPresenter<*, *>> = arrayListOf()

    var rxLifeManager : RxLifeManager = RxLifeManager()

    // android-all marks findViewById @Nullable; subclasses use it as the platform type it is in the SDK.
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T



    override fun showToast(@StringRes resId: Int) {
        super<IView>.showToast(resId)
    }

    override fun showToast(string: String?) {
        super<IView>.showToast(string)
    }

    protected fun hideBackBtn() {
        ivBack.visibility = View.GONE
    }

    fun setTitlebarTitle(title: String?) {
        tvTitle.text = title;
    }

    fun setTitlebarSecondTitle(title: String?) {
        tvSecondTitle.text = title
    }

    // A shortcut for the right-hand menu only; with the default -1, text alone decides whether the
    // menu is shown.
    fun setTvMenuRight(@DrawableRes rightResId: Int = -1, text: String, listener: View.OnClickListener) {
        setTitleBarMenu(rightResId = rightResId,rightText = text,rightListener = listener)
    }

    /**
     * 设置标题栏左右菜单
     */
    fun setTitleBarMenu(@DrawableRes rightResId: Int = -1,
                        rightText: String? = null,
                        @ColorRes rightTextColor: Int = -1,
                        rightListener: View.OnClickListener? = null,
                        @DrawableRes leftResId: Int = -1,
                        leftTitle: String? = null,
                        @ColorRes leftTextColor: Int = -1,
                        leftListener: View.OnClickListener? = null
    ) {

        // A side is shown only when it has a positive drawable id or non-empty text; otherwise its
        // view keeps its current visibility and listener. For example, rightResId -1 with
        // rightText "" leaves tvMenuRight untouched. A color is applied only for a positive id, so
        // the -1 default keeps the current color.
        if (rightResId > 0 || !rightText.isNullOrEmpty()) {
            tvMenuRight.visibility = View.VISIBLE
            if (null != rightText) {
                tvMenuRight.text = rightText
            }
            if (rightTextColor > 0) {
                tvMenuRight.setTextColor(resources.getColor(rightTextColor))
            }
            // rightResId is passed through unchanged, including -1 when only text was given.
            CoreViewUtil.setLeftDrawable(this, tvMenuRight, rightResId)
            tvMenuRight.setOnClickListener(rightListener)
        }


        // Same rule as the right side; TextUtils.isEmpty treats null and "" alike.
        if (leftResId > 0 || !TextUtils.isEmpty(leftTitle)) {
            tvMenuLeft.visibility = View.VISIBLE
            if (null != leftTitle) {
                tvMenuLeft.text = leftTitle
            }

            if (leftTextColor > 0) {
                tvMenuLeft.setTextColor(resources.getColor(leftTextColor))
            }

            CoreViewUtil.setLeftDrawable(this, tvMenuLeft, leftResId)
            tvMenuLeft.setOnClickListener(leftListener)
        }

    }


    /**
     * 点击返回按钮获事件软键盘返回事件
     */
    open fun resetBackEvent() {
        // The subclass hook runs before the back press is handled; both the title-bar back icon
        // and the hardware back key come through here.
        beforeFinish()
        onBackPressed()
    }

    open fun beforeFinish() {
    }

    fun hideTitleBar() {
        rlTitleBar.visibility = View.GONE
        dividerView.visibility = View.GONE
    }

    // Called from attachBaseContext, before onCreate, so anything that onCreate sets up is not yet
    // available here.
    open fun bindPresenter(): AbstractPresenter<*, *>? {
        return null;
    }

    open fun bindPresenterList(): ArrayList<AbstractPresenter<*, *>>? {
        return null;
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // Runs before onCreate, so mPresenterList is complete by the time onCreate and the
        // lifecycle forwards use it.
        var p = bindPresenter()
        p?.let {
            mPresenterList.add(p)
        }
        var list = bindPresenterList()
        list?.forEach {
            mPresenterList.add(it)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested before setContentView, as the platform requires for window features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        mActivity = this@BaseMvpActivity

        // Extras take priority: when the extras are non-null, the saved bundle is never passed to
        // getBundleData, even on recreation.
        var intentData = if (intent.extras == null) {
            null
        } else {
            intent.extras
        }
        // Falls back to savedInstanceState only when the extras are null; if both are null,
        // getBundleData is not called.
        intentData ?: let { intentData = savedInstanceState }
        intentData?.let {
            // The flag is written into whichever bundle was chosen, and is true only when there is
            // saved state.
            it.putBoolean(KEY_IS_RESTORE, savedInstanceState != null);
            getBundleData(it)
        }

        //设置内容界面
        if (getLayoutResId() > 0) {
            // A non-positive id skips this call, so neither the aty_base root nor the subclass
            // layout is set.
            setContentView(getLayoutResId())
        }
        // Only READ_EXTERNAL_STORAGE is requested; the result comes back through
        // onRequestPermissionsResult via mPermissionUtil.
        if (isNeedCheckReadWritePermission()) {
            mPermissionUtil = CoreDgPermissionUtil(mActivity)
            mPermissionUtil?.checkDgPermission(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
        }

        //设置标题栏

        configTitleBar()


        // With no presenters, the activity's own initView and initListener run; otherwise only
        // each presenter's mView is initialized. For example, two presenters whose mView is this
        // activity call initView twice.
        if (mPresenterList.size == 0) {
            initView()
            initListener()
        } else {
            mPresenterList.forEach {
                it.mView?.initView()
                it.mView?.initListener()
            }
        }


    }

    override fun onStart() {
        super.onStart()
        // In every lifecycle step, the presenter callbacks run after the activity's super call.
        mPresenterList.forEach {
            it.onStart()
        }
    }

    override fun onResume() {
        super.onResume();
        mPresenterList.forEach {
            it.onResume()
        }

    }

    override fun onPause() {
        super.onPause()
        mPresenterList.forEach {
            it.onPause()
        }

    }

    override fun onStop() {
        super.onStop()
        mPresenterList.forEach {
            it.onStop()
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy runs.
        dismissDialog()
        super.onDestroy()
        rxLifeManager.clear()
        // rxLifeManager is cleared before the presenters receive onDestroy.
        mPresenterList.forEach {
            it.onDestroy()
        }
    }

    /**
     * Receives the intent extras, or the saved state when there are none.
     *
     * @param savedInstanceState
     */
    open fun getBundleData(savedInstanceState: Bundle) {

    }

    /**
     * Produce this view resource.
     *
     * @return R.layout.** resId
     */
    abstract fun getLayoutResId(): Int


    override fun initView() {

    }

    override fun initListener() {


    }


    open fun isNeedSetStatusBar(): Boolean {
        return true
    }

    override fun setContentView(layoutResID: Int) {
        // Inflated with no parent and then set as the whole activity content; the synthetic
        // title-bar views are reachable only after this.
        rootView = View.inflate(this, R.layout.aty_base, null) as LinearLayout?
        mContentView = CoreViewUtil.createView(this, layoutResID)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mContentView?.layoutParams = layoutParams
        rootView?.addView(mContentView)
        super.setContentView(rootView)
    }

    /**
     * 是否检查读写权限
     * 默认true
     */
    open fun isNeedCheckReadWritePermission():Boolean{
        return true
    }

    private fun configTitleBar() {
        // The back icon takes the same path as the hardware back key.
        ivBack.setOnClickListener({
            resetBackEvent()
        })
        // White is the default, so the dark-text branch of setTitleBarBG applies unless a subclass
        // calls setMainColorTitleBar.
        setWhiteColorTitleBar()
    }


    /**
     * 屏蔽返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed here; it is handled only through resetBackEvent, which calls
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetBackEvent()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }




    fun setMainColorTitleBar() {
        setTitleBarBG(R.color.colorMain)
    }

    fun setWhiteColorTitleBar() {
        setTitleBarBG(android.R.color.white)
    }

    /**
     * 设置闹心的titlebar背景
     */
    fun setTitleBarBG(@ColorRes bgResId: Int) {
        // The title-bar background is always set, but the status-bar builder is built only when
        // isNeedSetStatusBar returns true.
        val builder = LutoSystemBar.Builder(this).setStatusBarColorRes(bgResId)
        rlTitleBar.setBackgroundResource(bgResId)

        if (isNeedSetStatusBar()) {
            // Compares the resolved color with opaque white exactly; any other color, even one
            // close to white, takes the white-text branch.
            if (Color.WHITE == resources.getColor(bgResId)) {
                val alpha = SrStateBarTextColorUtil.setLightMode(mActivity)
                // A positive result from setLightMode builds the builder as is; otherwise alpha 40
                // is set on it before building.
                if (alpha > 0) {
                    builder.build()
                } else {
                    builder.setStatusBarAlpha(40).build()
                }

                // The divider follows the title bar's visibility, so after hideTitleBar it stays
                // hidden.
                dividerView.visibility = if (rlTitleBar.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                // These colors replace any text colors set earlier by setTitleBarMenu, so colors
                // passed before this call are lost.
                val textColor = resources.getColor(R.color.color63)
                tvTitle.setTextColor(textColor)
                tvSecondTitle.setTextColor(textColor)
                ivBack.setImageResource(R.drawable.btn_back_black_no_padding)
                tvMenuLeft.setTextColor(textColor)
                tvMenuRight.setTextColor(textColor)
            } else {
                builder.build()
                dividerView.visibility = View.GONE
                val textColor = resources.getColor(android.R.color.white)
                tvTitle.setTextColor(textColor)
                tvSecondTitle.setTextColor(textColor)
                ivBack.setImageResource(R.drawable.btn_back_white_no_padding)
                tvMenuLeft.setTextColor(textColor)
                tvMenuRight.setTextColor(textColor)
            }
        }
    }


    override fun showDialog() {
        showDialog("正在加载")
    }

    override fun showDialog(msg: String, cancelable: Boolean) {
        // Returns without showing anything while the activity is missing or finishing.
        if (mActivity == null || mActivity?.isFinishing == true) {
            return
        }

        // Created once and then reused; a call while the dialog is already showing only updates
        // its message and cancelable flag.
        mProgressDialog = mProgressDialog ?: WtLoadingDialog(mActivity!!)
        mProgressDialog?.let {
            it.setCanceledOnTouchOutside(false)
            it.setCancelable(cancelable)
            it.setMessage(msg)
            if (!it.isShowing) {
                it.show()
            }
        }

    }


    override fun dismissDialog() {
        // A finishing activity still dismisses its dialog, so the window does not leak.
        if (mActivity == null) {
            return
        }
        if (mProgressDialog != null) {
            mProgressDialog?.let {
                if (it.isShowing()) {
                    it.dismiss()
                }
                // The cancelable flag is reset to true after every dismiss.
                it.setCancelable(true)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handled only when onCreate created mPermissionUtil; otherwise the results are ignored
        // here.
        mPermissionUtil?.let {
            it.registerOnRequestPermissionsResult(requestCode, permissions, grantResults,
                object : CoreDgPermissionUtil.IPermissionCallBack{
                    override fun onResult(isGranted: Boolean, requestCode: Int, permissions: Array<out String>, permissionsRefused: Array<out String>, permissionsNoReminded: Array<out String>) {
                        if (isGranted) {
                            // 已授权
                            if(!it.isWriteReadPermission(permissions[0])){
                                onRequestPermissionSuccess(requestCode,permissions as Array<String>)
                            }
                        } else {
                            // 没授权,
                            // 若包含读写权限，提示后退出该Activity
                            for(p in permissions){
                                if(it.isWriteReadPermission(p)){
                                    it.showDialogForNoRemind(Manifest.permission.WRITE_EXTERNAL_STORAGE,  DialogInterface.OnClickListener { i, j-> finish() })
                                    return
                                }
                            }
                            // Other denials show a dialog for the first permission only and always
                            // report isSelectNoRemind as true; an interrupted request denies none.
                            if (permissions.isNotEmpty()) it.showDialogForNoRemind(permissions[0],  DialogInterface.OnClickListener { i, j-> onRequestPermissionFailed(requestCode,true,permissions as Array<String>) })
                        }
                    }
                })
        }
    }


    /**
     * 申请权限结果回调。
     * 已授权时回调
     */
    protected open fun onRequestPermissionSuccess(requestCode: Int, permissions: Array<String>){

    }


    /**
     * 申请权限结果回调。
     * 没能授权时回调。授权了，但是没有授权某些权限！
     * @param isSelectNoRemind 是否选择了，不再提示
     */
    protected open fun onRequestPermissionFailed(requestCode: Int,isSelectNoRemind: Boolean, permissions: Array<String>){
    }


}
