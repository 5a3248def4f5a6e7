/*
 * Lists prescriptions awaiting audit, each row with a countdown. getData fetches the prescriptions
 * and fills the adapter. It then starts a 10-second repeating hint and builds a ClockViewGroup
 * from the server response time, corrected for request latency. Each row binding works out a start
 * time and compares start plus timeOut with the clock's reference time. An expired row shows "超时";
 * any other row tags its countdown TextView with a ClockBean and registers it with the group,
 * whose timeout callback removes that row. The list refreshes on resume, when the fragment is
 * shown again, and on a sticky RefreshRxOrderList event. onDestroyView stops the hint, the event
 * subscription and the clock.
 */
package cn.sytalor.pharmacist.feature.home

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sytalor.core.rx.RxLifeManager
import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreLogUtil
import cn.sytalor.ep.yqw.R
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.utils.ClockBean
import cn.sytalor.pharmacist.utils.ClockViewGroup
import cn.sytalor.pharmacist.utils.TimeOutCallback
import cn.sytalor.photo.util.PhotoGlideUtil
import cn.sytalor.south.wind.lib.basic.base.BaseRecyclerViewFragment
import cn.sytalor.south.wind.lib.basic.events.RefreshRxOrderList
import cn.sytalor.south.wind.lib.basic.http.Api
import cn.sytalor.south.wind.lib.basic.http.req.GetPrescriptionsReq
import cn.sytalor.south.wind.lib.basic.http.resp.GetPrescriptionsResp
import cn.sytalor.south.wind.lib.basic.http.resp.PrescriptionPreItem
import cn.sytalor.south.wind.lib.basic.util.NewOrderNotifier
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter
import com.sytalor.common.widget.CommRecyclerItemView

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AuditOrderListFragment : BaseRecyclerViewFragment<PrescriptionPreItem>() {

    /************************* 倒计时逻辑  */
    private var mClockViewGroup: ClockViewGroup? = null

    /**
     * Opens RxPreviewDetailActivity for the tapped row's presId. Nothing happens if the adapter,
     * activity, item or presId is null.
     */
    override fun onItemClick(adapter: CommBaseRecyclerViewAdapter<PrescriptionPreItem>?, position: Int) {
        super.onItemClick(adapter, position)
        if (adapter == null) {
            return
        }

        val item = adapter.getItem(position)
        if (getActivity() != null && item != null) {
            item.presId?.let {
                RxPreviewDetailActivity.checkRxDetail(getActivity() as Activity, it)
            }
        }
    }

    /**
     * Holds only the hint timer's disposable, kept apart from rxLifeManager. clearStickyHint
     * therefore acts on the hint alone and leaves the request and clock subscriptions untouched.
     */
    private val stickyRxLifeManager : RxLifeManager = RxLifeManager()
    /**
     * Clears any earlier hint first, so repeated refreshes do not stack timers. The first tick
     * comes 10 s after subscribing and then every 10 s (t = 0 at 10 s, t = 1 at 20 s).
     */
    private fun startStickyHint() {
        clearStickyHint()
        Observable.interval(10, 10, TimeUnit.SECONDS)
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(object : Observer<Long> {
                    private lateinit var mDisposable: Disposable

                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                        stickyRxLifeManager.add(mDisposable)
                    }

                    override fun onNext(t: Long) {
                        CoreLogUtil.i(TAG, "t = $t")
                        CoreLogUtil.i(TAG, "SharedPreferenceUtil.getString(PreferenceConstants.HINT_MODE) = " + SharedPreferenceUtil.getString("HINT_MODE"))
                        // The sound plays only in mode "1", and only when the adapter holds at
                        // least one row and a context exists. Any other stored value makes the
                        // timer clear itself from inside its own tick.
                        if(SharedPreferenceUtil.getString("HINT_MODE") == "1"){
                            mAdapter?.allData?.apply {
                                if (isNotEmpty()){
                                    context?.let { NewOrderNotifier.playNewOrderHint(it) }
                                }
                            }
                        }else{
                            clearStickyHint()
                        }
                    }

                    override fun onError(e: Throwable) {
                        stickyRxLifeManager.remove(mDisposable)
                    }

                    override fun onComplete() {
                        stickyRxLifeManager.remove(mDisposable)
                    }
                })
    }

    private fun clearStickyHint(){
        stickyRxLifeManager.clear()
    }

    /**
     * Releases any existing group first, so only one clock runs at a time. normTime is the
     * latency-corrected server time. On timeout the row at bean.position is removed from the
     * adapter data. Any exception thrown by that removal is printed and ignored.
     */
    internal fun initClockGroup(normTime: Long) {
        releaseClockGroup()
        mClockViewGroup = ClockViewGroup(rxLifeManager, normTime, object : TimeOutCallback {
            override fun timeout(bean: ClockBean) {
                CoreLogUtil.i(TAG, "超时了:" +
                        bean)
                try {
                    mAdapter?.allData?.removeAt(bean.position)
                    mAdapter?.notifyItemRemoved(bean.position)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
        mClockViewGroup!!.startClock()
    }

    /**
     * Reloads every time the fragment resumes, which also rebuilds the clock group through
     * getData.
     */
    override fun onResume() {
        doRefresh()
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads when a hidden fragment is shown again, but only once its view is attached.
        if (!hidden && isAttachView) {
            doRefresh()
        }
    }

    /**
     * Stops the clock while the fragment is paused. The group object stays until releaseClockGroup
     * runs.
     */
    override fun onPause() {
        if (mClockViewGroup != null) {
            mClockViewGroup!!.stopClock()
        }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here is paired with unregister in onDestroyView.
        EventBus.getDefault().register(this)
    }

    /**
     * Because the subscription is sticky, an event posted before registration still triggers a
     * refresh when the fragment registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshList(event: RefreshRxOrderList) {
        if (isAttachView) {
            this.doRefresh()
        }
    }

    override fun onDestroyView() {
        clearStickyHint()
        EventBus.getDefault().unregister(this);
        releaseClockGroup()
        super.onDestroyView()
    }

    private fun releaseClockGroup() {
        if (mClockViewGroup != null) {
            mClockViewGroup!!.release()
        }
        mClockViewGroup = null
    }


    override fun getRecyclerAdapter(): CommBaseRecyclerViewAdapter<PrescriptionPreItem> {
        return InnerInquiryOrderListHomeAdapter(mActivity)
    }

    /**
     * pageNum and pageSize are not used. Each call sends a no-argument GetPrescriptionsReq and
     * replaces the rows.
     */
    override fun getData(pageNum: Int, pageSize: Int) {

        // The old clock is dropped before the request is made. currTime marks the request start
        // for the latency correction below.
        releaseClockGroup()
        val currTime = System.currentTimeMillis()

        NetWorkOperationUtil.getApi(Api::class.java).getPrescriptions(GetPrescriptionsReq())
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(object : AbstractNetWorkOperationObserver<GetPrescriptionsResp>(rxLifeManager) {

                    override fun onResponse(isSuccess: Boolean, response: GetPrescriptionsResp?, msg: String?, disposable: Disposable?) {


                        // Any failure, missing data or missing prescription list falls through to
                        // updateData(false, null).
                        if (isSuccess && response?.data != null && response.data?.prescriptions != null) {

                            response.data?.prescriptions?.apply {
                                updateData(true, ArrayList(this))

                                startStickyHint()

                                // The server sends the timeout in seconds. For example, 900
                                // becomes 900,000 ms, and a missing value restores
                                // DEFAULT_TIMEOUT. The second log prints the raw seconds. The
                                // field is assigned after updateData in this callback.
                                response.data?.timeOut?.apply {
                                    timeOut = 1000L * this
                                    CoreLogUtil.i(TAG, "timeOut = $timeOut")
                                    CoreLogUtil.i(TAG, "to = $this")
                                } ?: let { timeOut = DEFAULT_TIMEOUT }

                                response.responseTime?.let {
                                    // Example: a parsed server time T and a request that took 300
                                    // ms give normTime = T + 300. With no responseTime, no clock
                                    // group is built and rows compare against the device clock.
                                    val time = TIME_FORMAT.parse(it).time
                                    // 按请求耗时校正后的服务器当前时间
                                    val normTime = time + (System.currentTimeMillis() - currTime)
                                    CoreLogUtil.w(TAG, "normTime = $normTime")
                                    initClockGroup(normTime)
                                }
                                // A listed response ends here, with or without a response time.
                                return
                            }
                        }
                        updateData(false, null)
                    }
                })
    }

    /**
     * An inner class, so every row reads the fragment's mClockViewGroup and the shared timeOut.
     */
    private inner class InnerInquiryOrderListHomeAdapter internal constructor(context: Context?) : CommBaseRecyclerViewAdapter<PrescriptionPreItem>(context) {
        override fun getRVItemViewLayoutID(viewType: Int): Int {
            return cn.sytalor.pharmacist.R.layout.item_audit_order
        }

        override fun bindData(item: CommRecyclerItemView, bean: PrescriptionPreItem, position: Int) {

            // -1 means the time has not been parsed yet. The time comes from countTime if present,
            // otherwise createTime, and is cached on the bean so parsing happens once. If parsing
            // fails, or both fields are null and the !! throws, the value stays -1 and the row
            // shows as expired.
            if (bean.createTimeLong == -1L) {
                try {
                    bean.createTimeLong = TIME_FORMAT.parse(if (bean.countTime != null) bean.countTime!! else bean.createTime!!).time
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            item.setText(R.id.tvPatientName, bean.patientName)
            item.setText(cn.sytalor.pharmacist.R.id.tvPhoneNum, bean.patientPhone ?: "未完善")
            item.setText(R.id.tvDiagnose, bean.mainSuit)
            item.setText(cn.sytalor.pharmacist.R.id.tvOrderCreateData, bean.createTime)
            item.setText(cn.sytalor.pharmacist.R.id.tvCountTime, "--:--")

            val ivAvatar = item.getView(R.id.ivAvatar) as? ImageView
            ivAvatar?.apply {
                PhotoGlideUtil.loadCirclePatientAvatar(this@AuditOrderListFragment.context, bean.patientAvatar ?: "", this)
            }

            (item.getView(cn.sytalor.pharmacist.R.id.tvCountTime) as? TextView)?.let {
                // Example: createTimeLong 1,000,000 and timeOut 1,200,000 mark the row "超时" once
                // the reference time reaches 2,200,000. The expired TextView is also unregistered
                // from the clock.
                if (bean.createTimeLong + timeOut <= (mClockViewGroup?.normTime ?: System.currentTimeMillis())) {
                    it.text = "超时"
                    mClockViewGroup?.apply {
                        removeTv(it)
                    }
                    return
                }

                // Views are recycled, so this tag can still hold the ClockBean of a previously
                // bound row.
                val tag = it.getTag(cn.sytalor.pharmacist.R.id.clockId)

                // A view with no ClockBean gets a new one and is registered with the clock.
                if (null == tag || tag !is ClockBean) {
                    val clockBean = ClockBean(bean.createTimeLong, timeOut, position, bean.presId
                            ?: "", bean.presState ?: "")
                    it.setTag(cn.sytalor.pharmacist.R.id.clockId, clockBean)
                    mClockViewGroup?.apply {
                        addTv(it)
                    }
                    return
                }

                // A row for the same prescription keeps its existing bean while its position, start
                // and timeout are unchanged.
                if (tag.presId != bean.presId || tag.position != position || tag.timeOut != timeOut
                        || tag.createTime != bean.createTimeLong) {
                    // Otherwise a fresh bean replaces the stale tag, for example when a recycled
                    // view moves from position 3 to 5, or when timeOut changes after a reload.
                    val clockBean = ClockBean(bean.createTimeLong, timeOut, position, bean.presId
                            ?: "", bean.presState ?: "")
                    it.setTag(cn.sytalor.pharmacist.R.id.clockId, clockBean)
                }

                mClockViewGroup?.apply {
                    addTv(it)
                }
            }
        }

        /**
         * A detached row's countdown TextView is removed from the clock group.
         */
        override fun onViewDetachedFromWindow(holder: CommRecyclerItemView) {
            super.onViewDetachedFromWindow(holder)
            (holder.getView(cn.sytalor.pharmacist.R.id.tvCountTime) as? TextView)?.apply {
                mClockViewGroup?.removeTv(this)
            }
        }
    }

    companion object {

        private const val TAG = "AuditOrderListFragment"
        /**
         * 20 × 60 × 1000 = 1,200,000 ms, i.e. 20 minutes.
         */
        private const val DEFAULT_TIMEOUT = 20 * 60 * 1000L

        @JvmField
        var timeOut: Long = DEFAULT_TIMEOUT
        @JvmField
        val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    }
}
