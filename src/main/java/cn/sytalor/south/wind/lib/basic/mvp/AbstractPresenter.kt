/*
 * Base presenter for one MVP screen: it holds a nullable view, a model built by the subclass and
 * an Rx subscription manager, and offers empty lifecycle hooks for the owning screen to forward.
 * onDestroy clears the subscriptions and drops the view, after which isViewAttached reports false.
 */
package cn.sytalor.south.wind.lib.basic.mvp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.sytalor.core.rx.RxLifeManager

abstract class AbstractPresenter<V : IView, M : IModel>(var mView: V?) {
    open val mRxLifeManager = RxLifeManager()
    /**
     * getIModel is called while this base constructor runs, so an override must not rely on
     * subclass properties, which are not yet initialized at that point.
     */
    open var mModel: M = getIModel()
    protected var innerContext: Context? = null

    init {
        // An Activity view is used as the context directly, and a Fragment view gives its host
        // activity, which is null if the fragment is not attached; any other view leaves the
        // context null.
        mView?.let {
            when (it) {
                is Activity -> innerContext = it
                is Fragment -> innerContext = it.activity
            }
        }
    }

    abstract fun getIModel(): M

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onAttach(context: Context?) {}

    open fun onActivityCreated(savedInstanceState: Bundle?) {}

    open fun onResume() {

    }

    open fun onPause() {

    }

    open fun onStop() {

    }

    open fun onDestroy() {
        // Subscriptions are cleared before the view reference is dropped.
        mRxLifeManager.clear()
        detachView()
    }

    open fun onDestroyView() {}

    open fun onDetach() {}

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {

    }

    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    open fun onStart() {}

    private fun detachView() {
        this.mView = null
    }

    open fun isViewAttached(): Boolean {
        return mView != null
    }
}
