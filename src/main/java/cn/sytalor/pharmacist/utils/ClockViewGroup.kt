/*
 * Drives a once-a-second countdown shown on a set of TextViews, each carrying a ClockBean under
 * the R.id.clockId tag. normTime is a running clock value that each tick advances itself instead
 * of reading the system time. startClock subscribes an Rx interval, and each tick calls
 * updateClock, which writes the remaining time or reports a timeout and stops. stopClock records
 * when it paused so that the next startClock adds the pause length to normTime. release drops the
 * subscription and the view list.
 */
package cn.sytalor.pharmacist.utils

import android.widget.TextView

import cn.sytalor.core.rx.RxLifeManager
import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreLogUtil
import cn.sytalor.pharmacist.R

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit

/**
 *      倒计时文本组
 */
class ClockViewGroup(
        val rxLifeManager: RxLifeManager,
        var normTime: Long,
        var callback: TimeOutCallback?
) {
    companion object {
        private const val TAG = "ClockViewGroup"
        private const val INTERVAL = 1000L
    }

    private var mDisposable: Disposable? = null
    //倒计时停止的时间
    private var stopTime = -1L

    /**
     * Views are held softly; updateClock skips entries whose view is gone, but those entries stay
     * in the list.
     */
    private val mTvList: ArrayList<SoftReference<TextView>> = arrayListOf()

    /**
     * Compares with equals against every live entry, so the same view is added only once.
     */
    fun addTv(tv: TextView) {
        var isAdded = false

        mTvList.forEach {
            if (it.get() == tv) {
                isAdded = true
            }
        }

        if (!isAdded) mTvList.add(SoftReference(tv))
    }

    /**
     * Returns early while a subscription exists, so a second call cannot double the tick rate.
     */
    fun startClock() {
        if (mDisposable != null) {
            CoreLogUtil.i(TAG, "已经在倒计时了，不能重复进入")
            return
        }

        if (stopTime != -1L) {
            // Example: stopped at 10,000 ms and restarted at 13,000 ms, normTime grows by 3,000 to
            // cover the pause.
            normTime += System.currentTimeMillis() - stopTime
            stopTime = -1
        }

        // The first tick comes one interval after subscribing, then one comes every interval.
        Observable.interval(INTERVAL, INTERVAL, TimeUnit.MILLISECONDS)
                .compose(RxScheduler.ioMainScheduler()).subscribe(object : Observer<Long> {
                    override fun onComplete() {
                        removeDisposable()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The handle is kept and registered with rxLifeManager so that
                        // removeDisposable can later take it out of both places.
                        mDisposable = d
                        rxLifeManager.add(d)
                    }

                    override fun onNext(t: Long) {
                        updateClock()
                    }

                    override fun onError(e: Throwable) {
                        removeDisposable()
                    }
                })
    }

    /**
     * Finds the index of the first matching view; once it is found, later iterations return from
     * the lambda before counting, and removal happens only after the loop.
     */
    fun removeTv(tv: TextView) {
        var index = -1
        var i = 0
        mTvList.forEach {
            val listedTv = it.get()
            if (listedTv != null && listedTv == tv) {
                index = i
            }
            if (index != -1) {
                return@forEach
            }
            i++
        }

        if (index != -1) {
            mTvList.removeAt(index)
        }
    }

    private fun updateClock() {
        val startTime = System.currentTimeMillis()
        var isTimeout = false

        for (tvReference in mTvList) {
            tvReference.get()?.let { tv ->
                val clockBean = tv.getTag(R.id.clockId)
                clockBean?.let {
                    if (clockBean is ClockBean) {
                        // Elapsed is normTime minus createTime. With createTime 0 and timeOut
                        // 600,000, a normTime of 590,000 shows the remaining time, and 600,000 or
                        // more reports a timeout.
                        if (normTime - clockBean.createTime < clockBean.timeOut) {
                            tv.text = getDisplayText(clockBean)
                        } else {
                            callback?.timeout(clockBean)
                            isTimeout = true
                        }
                    }
                }
            }
            // Stops at the first expired bean, so later views are not refreshed on this tick.
            if (isTimeout) break
        }
        if (isTimeout) {
            CoreLogUtil.i(TAG, "超时了，停止倒计时文本")
            stopClock()//停止倒计时
        }
        // Adds the time this tick took plus one interval, so the next tick sees normTime one
        // second later.
        normTime += System.currentTimeMillis() - startTime + INTERVAL
    }

    private fun getDisplayText(bean: ClockBean): String {
        // Example: timeOut 600,000 and elapsed 125,000 give 475 s, which shows as 剩余07分55秒.
        val delta = (bean.timeOut - (normTime - bean.createTime)) / 1000

        CoreLogUtil.w(TAG, "bean.position = ${bean.position}: delta = $delta")
        CoreLogUtil.w(TAG, "bean.timeOut =${bean.timeOut}")
        CoreLogUtil.w(TAG, "normTime =$normTime")
        CoreLogUtil.w(TAG, "bean.createTime =${bean.createTime}")

        var leftMinute = (delta / 60).toString()
        var leftSecond = (delta % 60).toString()

        // Pads to two digits; values with three or more digits are left as they are.
        if (leftSecond == "0") {
            leftSecond = "00"
        } else if (leftSecond.length == 1) {
            leftSecond = "0$leftSecond"
        }

        if (leftMinute == "0") {
            leftMinute = "00"
        } else if (leftMinute.length == 1) {
            leftMinute = "0$leftMinute"
        }

        return "剩余" + leftMinute + "分" + leftSecond + "秒"
    }

    fun stopClock() {
        removeDisposable()
        // Only the first stop is recorded, so repeated stops keep the earliest pause time.
        if (stopTime == -1L) {
            //记录倒计时停止时间
            stopTime = System.currentTimeMillis()
        }
    }

    /**
     * Clearing the handle lets startClock subscribe again.
     */
    private fun removeDisposable() {
        mDisposable?.let {
            rxLifeManager.remove(it)
        }
        mDisposable = null
    }

    fun release() {
        removeDisposable()
        mTvList.clear()
    }
}
