/*
 * Shows a paged list of prescription orders from the server and runs one shared countdown clock
 * for the rows whose presState is "6". getData drops any running clock and requests the page. On
 * success it stores the list and sets the shared timeout from the response. When the response
 * carries a responseTime, it builds a new ClockViewGroup anchored to the estimated server time.
 * The adapter tags each state-"6" row's countdown TextView with a ClockBean and registers it with
 * that group. It unregisters the view when the row changes state or leaves the window. The clock
 * stops in onPause and restarts in onResume, and a sticky RefreshRxOrderList event reloads the
 * list while the view is attached.
 */
package cn.sytalor.pharmacist.feature.order

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreLogUtil
import cn.sytalor.ep.yqw.R
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.feature.home.RxPreviewDetailActivity
import cn.sytalor.pharmacist.http.AppApi
import cn.sytalor.pharmacist.http.req.GetRxOrderReq
import cn.sytalor.pharmacist.utils.ClockBean
import cn.sytalor.pharmacist.utils.ClockViewGroup
import cn.sytalor.pharmacist.utils.TimeOutCallback
import cn.sytalor.photo.util.PhotoGlideUtil
import cn.sytalor.south.wind.lib.basic.base.BaseRecyclerViewFragment
import cn.sytalor.south.wind.lib.basic.events.RefreshRxOrderList
import cn.sytalor.south.wind.lib.basic.http.resp.GetPrescriptionsResp
import cn.sytalor.south.wind.lib.basic.http.resp.PrescriptionPreItem

import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter
import com.sytalor.common.widget.CommRecyclerItemView

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RxOrderFragment : BaseRecyclerViewFragment<PrescriptionPreItem>() {


    companion object {
        private val TAG = "AuditOrderListFragment"
        /**
         * Measured in seconds: 60 * 15 = 900. Every use multiplies it by 1000 first.
         */
        internal val DEFAULT_TIMEOUT = (60 * 15).toLong()
        /**
         * One formatter parses both the server's responseTime and each row's countTime or
         * createTime, so all of them must match this pattern.
         */
        internal val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        /**
         * Measured in milliseconds and starts at 900000. Because it lives in the companion, all
         * instances share it. The adapter reads it when it builds each ClockBean.
         */
        internal var timeout = DEFAULT_TIMEOUT * 1000
    }

    /**
     * Null from each releaseClockGroup call until a response with a responseTime arrives. Every
     * use is null-safe, so in that window rows are simply not registered.
     */
    private var mClockViewGroup: ClockViewGroup? = null

    /**
     * Opens the detail screen only when the adapter, the item, the activity and presId are all
     * non-null. Otherwise the click does nothing beyond super.
     */
    override fun onItemClick(adapter: CommBaseRecyclerViewAdapter<PrescriptionPreItem>?, position: Int) {
        super.onItemClick(adapter, position)
        adapter?.let {
            val item = it.getItem(position)
            item?.apply {
                activity?.let { aty ->
                    presId?.let {
                        RxPreviewDetailActivity.checkRxDetail(aty, it)
                    }
                }
            }
        }

    }

    /**
     * normTime is the estimated current server time in ms. The previous group is released first,
     * so at most one group is held, and the new one starts ticking at once.
     */
    internal fun initClockGroup(normTime: Long) {
        releaseClockGroup()
        mClockViewGroup = ClockViewGroup(rxLifeManager, normTime,
                object : TimeOutCallback {
                    override fun timeout(bean: ClockBean) {
                        CoreLogUtil.i(TAG, "超时了:$bean")
                    }
                })
        mClockViewGroup?.startClock()
    }

    /**
     * Pairs with onPause: the same group resumes ticking, and nothing happens when no group
     * exists.
     */
    override fun onResume() {
        mClockViewGroup?.startClock()
        super.onResume()
    }

    override fun onPause() {
        mClockViewGroup?.stopClock()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this)
    }

    /**
     * Because the subscription is sticky, a RefreshRxOrderList posted before registration is
     * delivered as soon as registration happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshList(event: RefreshRxOrderList) {
        if (isAttachView) {
            doRefresh()
        }
    }

    override fun onDestroyView() {
        // Unregisters and releases the clock before super, so no event or tick reaches a destroyed
        // view.
        EventBus.getDefault().unregister(this)
        releaseClockGroup()
        super.onDestroyView()
    }

    private fun releaseClockGroup() {
        mClockViewGroup?.release()
        mClockViewGroup = null
    }

    override fun getRecyclerAdapter(): CommBaseRecyclerViewAdapter<PrescriptionPreItem> {
        return InnerInquiryOrderListHomeAdapter(mActivity)
    }

    override fun getData(pageNum: Int, pageSize: Int) {
        // Drops the clock before the request. Until the response arrives, bound rows keep "--:--"
        // instead of counting.
        releaseClockGroup()
        val requestTime = System.currentTimeMillis()
        NetWorkOperationUtil
                .getApi(AppApi::class.java).getRxOrders(GetRxOrderReq(pageNum, pageSize))
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(object : AbstractNetWorkOperationObserver<GetPrescriptionsResp>(rxLifeManager) {
                    override fun onResponse(isSuccess: Boolean, response: GetPrescriptionsResp?, msg: String?, disposable: Disposable?) {
                        // A failed call or any missing level of data ends in updateData(false,
                        // null).
                        if (isSuccess && response != null && response.data != null
                                && response.data?.prescriptions != null) {
                            response.data?.prescriptions?.also {
                                updateData(true, ArrayList(it))
                                // The server's timeOut is in seconds; the clock counts in ms
                                val timeOutSec = response.data?.timeOut
                                if (timeOutSec != null) {
                                    // A server timeOut of 900 becomes 900 * 1000 = 900000.
                                    // Otherwise the 900 s default is used, also as ms.
                                    timeout = 1000L * timeOutSec
                                    CoreLogUtil.i(TAG, "timeout = $timeout")
                                } else {
                                    timeout = DEFAULT_TIMEOUT * 1000
                                }
                                // Without a responseTime no new clock is built, so countdown rows
                                // stay at "--:--".
                                response.responseTime?.apply {
                                    val serverDate = TIME_FORMAT.parse(this)
                                    val spendTime = System.currentTimeMillis() - requestTime
                                    // Example: responseTime "2000-01-01 10:00:00" with a 1500 ms
                                    // round trip gives normTime = that instant's ms + 1500. The
                                    // whole round trip is added, not half of it.
                                    val normTime = serverDate.time + spendTime
                                    CoreLogUtil.w(TAG, "normTime = $normTime")
                                    initClockGroup(normTime)
                                }
                            } ?: updateData(false, null)
                        } else {
                            updateData(false, null)
                        }
                    }
                })
    }

    private fun mockData(): ArrayList<PrescriptionPreItem> {
        val prescriptionPreItems = ArrayList<PrescriptionPreItem>()
        for (i in 0..20) {
            val bean = PrescriptionPreItem()
            bean.patientName = "i:$i"
            bean.patientAvatar = "http://b-ssl.duitang.com/uploads/item/201712/22/20171222223729_d8HCB.jpeg"
            bean.patientPhone = "1$i$i$i$i$i$i$i$i$i$i$i$i$i$i"
            bean.mainSuit = "mainSuit:$i"
            bean.patientName = "i:$i"
            bean.presId = "i:$i"
            prescriptionPreItems.add(bean)
        }
        return prescriptionPreItems
    }

    override fun setLoadMoreEnabled(): Boolean {
        // Enables paging, so getData is also called with later page numbers.
        return true
    }

    /**
     * An inner class, so bindData can reach mClockViewGroup, timeout and TIME_FORMAT.
     */
    private inner class InnerInquiryOrderListHomeAdapter(context: Context?) : CommBaseRecyclerViewAdapter<PrescriptionPreItem>(context) {

        override fun bindData(item: CommRecyclerItemView, bean: PrescriptionPreItem, position: Int) {
            item.setText(R.id.tvPatientName, bean.patientName)
            item.setText(cn.sytalor.pharmacist.R.id.tvPhoneNum, bean.patientPhone ?: "未完善")
            item.setText(R.id.tvDiagnose, bean.mainSuit)
            item.setText(cn.sytalor.pharmacist.R.id.tvOrderCreateData, bean.createTime)
            // Placeholder that stays for state-"6" rows until the clock updates them. Other rows
            // overwrite it below.
            item.setText(cn.sytalor.pharmacist.R.id.tvCountTime, "--:--")
            val ivAvatar = item.getView(R.id.ivAvatar) as ImageView?
            if (ivAvatar != null) {
                PhotoGlideUtil
                        .loadCirclePatientAvatar(this@RxOrderFragment.context, bean.patientAvatar
                                ?: "", ivAvatar)
            }
            val tvTimeCount = item.getView(cn.sytalor.pharmacist.R.id.tvCountTime) as TextView?
            if (tvTimeCount != null) {
                // Row views are recycled, so a TextView bound earlier to a state-"6" row may still
                // be registered. Removing it stops the clock from writing over the state name.
                if (bean.presState != "6") {
                    mClockViewGroup?.removeTv(tvTimeCount)
                    tvTimeCount.text = bean.presStateName ?: "--"
                } else {
                    // As in AuditOrderListFragment: -1 means not parsed yet; countTime wins over createTime.
                    if (bean.createTimeLong == -1L) bean.createTimeLong = try { TIME_FORMAT.parse(bean.countTime ?: bean.createTime).time } catch (e: Exception) { -1L }
                    // The bean holds the start time, the timeout in ms, the row position, presId
                    // and presState, with "" in place of null. It is stored as the view's tag
                    // under the clockId key.
                    tvTimeCount.setTag(cn.sytalor.pharmacist.R.id.clockId, ClockBean(bean.createTimeLong, timeout, position, bean.presId ?: "", bean.presState ?: ""))
                    mClockViewGroup?.addTv(tvTimeCount)
                }
            }
        }

        override fun onViewDetachedFromWindow(holder: CommRecyclerItemView) {
            // Views leaving the window are unregistered. bindData registers them again when they
            // are reused for a state-"6" row.
            super.onViewDetachedFromWindow(holder)
            val tvTimeCount = holder.getView(cn.sytalor.pharmacist.R.id.tvCountTime) as TextView?
            if (tvTimeCount != null) {
                mClockViewGroup?.removeTv(tvTimeCount)
            }
        }

        /**
         * Every row uses the same layout, whatever the view type.
         */
        override fun getRVItemViewLayoutID(viewType: Int): Int {
            return cn.sytalor.pharmacist.R.layout.item_audit_order
        }
    }

}
