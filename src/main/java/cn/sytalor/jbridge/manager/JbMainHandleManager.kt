/*
 * Main-thread Handler singleton used to run WebView calls on the UI thread.
 */
package cn.sytalor.jbridge.manager

import android.os.Handler
import android.os.Looper

class JbMainHandleManager(looper: Looper) : Handler(looper) {

    companion object {

        /**
         * 单例
         */
        val instance: JbMainHandleManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            JbMainHandleManager(Looper.getMainLooper())
        }
    }

    fun postRunnable(runnable: Runnable) {
        // On the main thread the runnable runs at once, synchronously; from any other thread it is
        // queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            instance.post(runnable)
        }
    }
}
