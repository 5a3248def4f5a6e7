/*
 * Loads pages of consult orders from the server and lists them, showing a live countdown on rows
 * whose order status is "6". After each successful load, a new ClockViewGroup is built, anchored
 * to the server's response time plus the request's duration. Each bound row adds its countdown
 * TextView to that group or removes it, and keeps a ClockBean in the view's tag under
 * R.id.clockId. getData releases the old group before it sends the request. Until a new group
 * exists, all adapter calls on it are skipped by the safe-call operator.
 */
package cn.sytalor.pharmacist.feature.order

import android.content.Context
import android.widget.TextView

import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreLogUtil
import cn.sytalor.ep.yqw.R
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.feature.mine.ConsulOrderDetailActivity
import cn.sytalor.pharmacist.http.AppApi
import cn.sytalor.pharmacist.http.req.GetRxOrderReq
import cn.sytalor.pharmacist.utils.ClockBean
import cn.sytalor.pharmacist.utils.ClockViewGroup
import cn.sytalor.pharmacist.utils.TimeOutCallback
import cn.sytalor.south.wind.lib.basic.base.BaseRecyclerViewFragment
import cn.sytalor.south.wind.lib.basic.http.resp.GetTDConsultOrdersResp
import cn.sytalor.south.wind.lib.basic.http.resp.TDConsultOrderItem
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver

import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter
import com.sytalor.common.utils.CommActivityUtil
import com.sytalor.common.widget.CommRecyclerItemView

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Locale

class ConsultOrdersFragment :
    BaseRecyclerViewFragment<TDConsultOrderItem>() {
    /**
     * Stays null from getData until a successful response that carries responseTime, and also for
     * the whole time when the server sends no responseTime.
     */
    private var mClockViewGroup: ClockViewGroup? = null

    override fun getRecyclerAdapter(): CommBaseRecyclerViewAdapter<TDConsultOrderItem> = MineOrderConsultAdapter(mActivity)

    override fun getData(pageNumber: Int, pageSize: Int) {
        releaseClockGroup()
        // The local clock is read before the request so the round-trip time can be added to the
        // server time later.
        val currentTimeMillis = System.currentTimeMillis()
        NetWorkOperationUtil.getApi(AppApi::class.java)
            .getConsultOrders(GetRxOrderReq(pageNumber, pageSize))
            .compose(RxScheduler.ioMainScheduler())
            .subscribe(object : AbstractNetWorkOperationObserver<GetTDConsultOrdersResp>(rxLifeManager) {
                override fun onResponse(isSuccess: Boolean, response: GetTDConsultOrdersResp?, msg: String?, disposable: Disposable?) {
                    if (isSuccess && response?.data != null) {
                        updateData(true, response.data)
                        val responseTime = response.responseTime
                        // This resets the shared companion timeout, so every ClockBean created
                        // after this load uses 15 minutes.
                        timeout = DEFAULT_TIMEOUT
                        if (responseTime != null) {
                            // 使用后台的时间，加上请求耗时，作为倒计时的基准时间
                            val serverTime = TIME_FORMAT.parse(responseTime).time
                            // For example, if the server time parses to T and the request took 300
                            // ms, the countdown base becomes T + 300.
                            val normTime = serverTime + (System.currentTimeMillis() - currentTimeMillis)
                            initClockGroup(normTime)
                        }
                    } else {
                        // A failed request and a success with null data are handled the same way.
                        updateData(false, null)
                    }
                }
            })
    }

    /**
     * Any existing group is released first, so only the group created here keeps running; on
     * timeout its callback only logs the bean.
     */
    private fun initClockGroup(normTime: Long) {
        releaseClockGroup()
        mClockViewGroup = ClockViewGroup(rxLifeManager, normTime, object : TimeOutCallback {
            override fun timeout(bean: ClockBean) {
                CoreLogUtil.i(TAG, "超时了:$bean")
            }
        })
        mClockViewGroup?.startClock()
    }

    private fun releaseClockGroup() {
        if (mClockViewGroup != null) {
            mClockViewGroup?.release()
            mClockViewGroup = null
        }
    }

    /**
     * This is an inner class so that binding can reach the fragment's mClockViewGroup, timeout and
     * resources.
     */
    private inner class MineOrderConsultAdapter(context: Context?) : CommBaseRecyclerViewAdapter<TDConsultOrderItem>(context) {
        override fun bindData(item: CommRecyclerItemView, bean: TDConsultOrderItem, position: Int) {
            item.setText(R.id.tvName, bean.patientName)
            item.setText(R.id.tvOtherInfo, bean.patientSex + " " + bean.patientAge + "岁")
            item.setText(R.id.tvContent, bean.mainSuit)
            item.setText(R.id.tvData, bean.orderCreateTime)
            val tvCountTime = item.getView(R.id.tvCountTime) as TextView?
            if (tvCountTime != null) {
                // Only status "6" gets a countdown. Any other status shows its name in the main
                // colour, and the view is taken off the clock, because a recycled view may still
                // be registered there.
                if (bean.orderStatus != "6") {
                    //                普通状态，把倒计时移除
                    mClockViewGroup?.removeTv(tvCountTime)
                    tvCountTime.text = bean.orderStatusName
                    tvCountTime.setTextColor(resources.getColor(R.color.colorMain))
                } else {
                    if (bean.orderStatus == "6") {
                        handleClock(item, bean, position)
                        tvCountTime.setTextColor(resources.getColor(R.color.colorff6333))
                    } else {
                        mClockViewGroup?.removeTv(tvCountTime)
                        tvCountTime.text = bean.orderStatusName
                        tvCountTime.setTextColor(resources.getColor(R.color.colorMain))
                    }
                }
            }
        }

        /**
         * The order's start time is parsed once and cached on the bean. If parsing fails, it stays
         * -1, so the parse is tried again on the next bind.
         */
        private fun handleClock(item: CommRecyclerItemView, bean: TDConsultOrderItem, position: Int) {
            // As in AuditOrderListFragment: -1 means not parsed yet; countTime wins over the creation time.
            if (bean.createTimeLong == -1L) bean.createTimeLong = try { TIME_FORMAT.parse(bean.countTime ?: bean.orderCreateTime).time } catch (e: Exception) { -1L }
            val tvCountTime = item.getView(R.id.tvCountTime) as TextView?
            if (tvCountTime != null) {
                val tag = tvCountTime.getTag(R.id.clockId)
                if (tag != null && tag is ClockBean) {
                    // A recycled view can still carry the ClockBean of an earlier order. For
                    // example, a view that showed order A and is now bound to order B gets a new
                    // bean with B's start time. If the order matches, the old bean is kept as it
                    // is, including its position.
                    if (tag.presId != bean.orderId) {
                        val clockBean =
                            ClockBean(bean.createTimeLong, timeout, position, bean.orderId ?: "", bean.orderStatus ?: "")
                        tvCountTime.setTag(R.id.clockId, clockBean)
                    }
                    // addTv runs in both branches, so a view that was removed on detach is
                    // registered again when it is rebound.
                    mClockViewGroup?.addTv(tvCountTime)
                } else {
                    tvCountTime.setTag(
                        R.id.clockId,
                        ClockBean(bean.createTimeLong, timeout, position, bean.orderId ?: "", bean.orderStatus ?: "")
                    )
                    mClockViewGroup?.addTv(tvCountTime)
                }
            }
        }

        override fun getRVItemViewLayoutID(type: Int): Int {
            return R.layout.item_consult_order
        }

        /**
         * Views leaving the window are taken off the clock, so the group stops updating rows that
         * are off screen.
         */
        override fun onViewDetachedFromWindow(holder: CommRecyclerItemView) {
            val tvCountTime = holder.getView(R.id.tvCountTime) as TextView?
            if (tvCountTime != null) {
                mClockViewGroup?.removeTv(tvCountTime)
            }

            super.onViewDetachedFromWindow(holder)
        }
    }

    override fun onItemClick(adapter: CommBaseRecyclerViewAdapter<TDConsultOrderItem>?, position: Int) {
        super.onItemClick(adapter, position)
        CommActivityUtil.jump2TargetAct(mActivity, ConsulOrderDetailActivity::class.java)
    }

    companion object {
        /**
         * Server times and order times are parsed with this one shared formatter, in the device's
         * default time zone.
         */
        private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        /**
         * This lives in the companion, so all fragment instances share one value.
         */
        private var timeout = ConsultOrdersFragment.DEFAULT_TIMEOUT
        /**
         * 15 * 60 * 1000 = 900000 ms; ClockViewGroup counts in milliseconds.
         */
        private const val DEFAULT_TIMEOUT = 15 * 60 * 1000L
        private const val TAG = "AuditOrderListFragment"
    }
}
