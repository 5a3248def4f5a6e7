package com.sytalor.common.utils

import android.os.SystemClock
import android.view.View
import com.sytalor.common.interfaces.CommSimpleCallBack

/**
 * Watches a view for a run of quick successive clicks (the trigger of hidden screens): the
 * callback fires once [CLICK_COUNT] clicks have come in, each within [CLICK_INTERVAL_MS] of the
 * one before. A slower click starts the count again; after firing the count starts from zero.
 */
class CommStraightClickManager(private val view: View?) {

    companion object {
        const val CLICK_COUNT = 5
        const val CLICK_INTERVAL_MS = 500L
    }

    private var clickCount = 0
    private var lastClickTime = 0L

    /**
     * Sets the view's click listener; a null view watches nothing.
     */
    infix fun onClick(callBack: CommSimpleCallBack) {
        view?.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            clickCount = if (clickCount > 0 && now - lastClickTime <= CLICK_INTERVAL_MS) clickCount + 1 else 1
            lastClickTime = now
            if (clickCount >= CLICK_COUNT) {
                clickCount = 0
                callBack.doSomething()
            }
        }
    }
}
