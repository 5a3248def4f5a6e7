/*
 * Forwards each Fragment lifecycle callback to the presenters bound in onAttach, calling super
 * first except in onCreate and onDestroyView. Presenters are gathered into a private list on each
 * attach and the list is cleared on detach. onCreate passes the arguments, or else the saved
 * state, to getBundleData. onViewCreated stores the root view and runs initView and initListener
 * either on the fragment or on each presenter's view. The fragment also holds an RxLifeManager,
 * cleared on destroy, and a reusable loading dialog that is shown or dismissed only when
 * CommFragmentUtil.isNext allows it.
 */
package cn.sytalor.pharmacist.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sytalor.core.rx.RxLifeManager
import cn.sytalor.core.util.CoreViewUtil
import cn.sytalor.south.wind.lib.basic.mvp.AbstractPresenter
import cn.sytalor.south.wind.lib.basic.mvp.IView
import cn.sytalor.widget.dialog.WtLoadingDialog
import com.sytalor.common.utils.CommFragmentUtil

abstract class BaseMvpFragment : Fragment(), IView {

    /**
     * Filled in onAttach and emptied in onDetach: the bindPresenter result first, then the
     * bindPresenterList entries. Null results are skipped.
     */
    private val mPresenterList = ArrayList<AbstractPresenter<*, *>>()
    protected lateinit var rootView : View
    /**
     * Cleared in onDestroy after super.onDestroy and before the presenters' onDestroy.
     */
    var rxLifeManager = RxLifeManager()
    /**
     * Created by the first showDialog call and reused after that; onStop dismisses it.
     */
    var mProgressDialog: WtLoadingDialog? = null
    var mActivity: Activity? = null

    companion object {
        const val KEY_IS_RESTORE = "keyIsRestore"
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A non-Activity context makes this cast throw ClassCastException, and a null context
        // leaves mActivity null; onDetach does not reset it.
        mActivity = context as Activity?
        val bindPresenter = bindPresenter()
        if (bindPresenter != null) {
            mPresenterList.add(bindPresenter)
        }
        val presenterList = bindPresenterList()
        if (presenterList != null) {
            mPresenterList.addAll(presenterList)
        }
        mPresenterList.forEach {
            it.onAttach(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments take precedence over the saved state for getBundleData
        val bundle = if (arguments != null) arguments else savedInstanceState
        // getBundleData runs before super.onCreate and before any presenter's onCreate. The flag
        // is true only when there is saved state; super and the presenters always get the saved
        // state itself.
        if (bundle != null) {
            bundle.putBoolean(KEY_IS_RESTORE, savedInstanceState != null)
            getBundleData(bundle)
        }
        super.onCreate(savedInstanceState)
        mPresenterList.forEach {
            it.onCreate(savedInstanceState)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflation goes through CoreViewUtil with the attached activity, so the inflater and
        // container are not used.
        return CoreViewUtil.createView(mActivity, getLayoutResId())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        isAttachView = true
        mPresenterList.forEach {
            it.onViewCreated(view, savedInstanceState)
        }
        // With no presenters the fragment's own initView and initListener run; otherwise only each
        // presenter's mView gets them, and a presenter whose mView is null gets neither.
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

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mPresenterList.forEach {
            it.onActivityCreated(savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
        mPresenterList.forEach {
            it.onStart()
        }
    }

    override fun onResume() {
        super.onResume()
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
        // A loading dialog still showing is dismissed once the fragment stops.
        dismissDialog()
    }

    override fun onDestroyView() {
        // Cleared before super.onDestroyView, so code that checks it during teardown already sees
        // the view as gone.
        isAttachView = false
        super.onDestroyView()
        mPresenterList.forEach {
            it.onDestroyView()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        rxLifeManager.clear()
        mPresenterList.forEach {
            it.onDestroy()
        }
    }

    override fun onDetach() {
        super.onDetach()
        mPresenterList.forEach {
            it.onDetach()
        }
        // A later onAttach binds the presenters again.
        mPresenterList.clear()
    }

    abstract fun getLayoutResId(): Int
    open fun bindPresenter(): AbstractPresenter<*, *>? = null
    open fun bindPresenterList(): ArrayList<AbstractPresenter<*, *>>? = null
    open fun getBundleData(bundle: Bundle) {}
    override fun initView() {}
    override fun initListener() {}

    /**
     * True from onViewCreated until onDestroyView.
     */
    var isAttachView: Boolean = false

    // support-fragment 28 has no requireView(); same contract as the later Fragment API.
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

    override fun showDialog() {
        // An override cannot declare defaults, so the cancelable value comes from IView's
        // declaration of showDialog.
        showDialog("正在加载")
    }

    override fun showDialog(msg: String, cancelable: Boolean) {
        // Shows nothing when CommFragmentUtil.isNext rejects this fragment or when no activity is
        // attached.
        if (!CommFragmentUtil.isNext(this)) return
        if (mActivity == null) return
        if (mProgressDialog == null) {
            mProgressDialog = WtLoadingDialog(mActivity!!)
        }
        mProgressDialog?.apply {
            setCanceledOnTouchOutside(false)
            setCancelable(cancelable)
            setMessage(msg)
            show()
        }
    }

    override fun dismissDialog() {
        if (!CommFragmentUtil.isNext(this)) return
        mProgressDialog?.apply {
            if (isShowing) {
                dismiss()
            }
            // Makes the reused dialog cancelable again after a dismiss, although the next
            // showDialog sets cancelable again anyway.
            setCancelable(true)
        }
    }
}
