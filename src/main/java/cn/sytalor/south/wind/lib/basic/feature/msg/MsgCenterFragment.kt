/*
 * Shows a message center that sorts messages into two role rows, customer service and system. The
 * outer fragment inflates its layout and places an inner list fragment in a child container. On
 * each data load, the inner fragment fetches messages over the network, groups them by role name
 * and hands one summary bean per role to the adapter. The adapter draws each row with the role's
 * icon and its first message, or a placeholder when the role has none. Tapping a row opens the
 * detail page and passes that row's messages as JSON.
 */
package cn.sytalor.south.wind.lib.basic.feature.msg

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.core.util.CoreGsonUtil
import cn.sytalor.ep.yqw.R
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.base.BaseMvpFragment
import cn.sytalor.pharmacist.bean.MsgCenterBean
import cn.sytalor.pharmacist.http.AppApi
import cn.sytalor.pharmacist.http.req.GetMessageReq
import cn.sytalor.pharmacist.http.resp.GetMsgCenterListResp
import cn.sytalor.photo.util.PhotoGlideUtil
import cn.sytalor.south.wind.lib.basic.base.BaseRecyclerViewFragment
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil

import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter
import com.sytalor.common.utils.CommFragmentUtil
import com.sytalor.common.widget.CommRecyclerItemView

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_message_center.*

class MsgCenterFragment : BaseMvpFragment() {

    companion object {
        var testJson = "{\n" +
                "\t\"data\": [{\n" +
                "\t\t\"msgType\": \"1\",\n" +
                "\t\t\"msgTypeName\": \"健管师\",\n" +
                "\t\t\"msgContent\": \"您成功报名了｛活动名称｝，请在规定时间内参加！\",\n" +
                "\t\t\"msgData\": \"2019-07-02 13:46\",\n" +
                "\t\t\"msgUnreadCount\": \"5\"\n" +
                "\t}, {\n" +
                "\t\t\"msgType\": \"2\",\n" +
                "\t\t\"msgTypeName\": \"医师\",\n" +
                "\t\t\"msgContent\": \"您成功购买了张三医生的服务，医生即将联系...\",\n" +
                "\t\t\"msgData\": \"2019-08-01 13:46\",\n" +
                "\t\t\"msgUnreadCount\": \"10\"\n" +
                "\t}, {\n" +
                "\t\t\"msgType\": \"3\",\n" +
                "\t\t\"msgTypeName\": \"药师\",\n" +
                "\t\t\"msgContent\": \"您已成功下单王五药师咨询服务，等待您支付...\",\n" +
                "\t\t\"msgData\": \"2019-08-02 08:46\",\n" +
                "\t\t\"msgUnreadCount\": \"3\"\n" +
                "\t}, {\n" +
                "\t\t\"msgType\": \"4\",\n" +
                "\t\t\"msgTypeName\": \"物流\",\n" +
                "\t\t\"msgContent\": \"您购买的血压检测仪设备已发货，物流单号19...\",\n" +
                "\t\t\"msgData\": \"2019-04-02 13:46\",\n" +
                "\t\t\"msgUnreadCount\": \"0\"\n" +
                "\t}, {\n" +
                "\t\t\"msgType\": \"5\",\n" +
                "\t\t\"msgTypeName\": \"商城\",\n" +
                "\t\t\"msgContent\": \"您精心挑选的血糖仪已在购物车，等待您支付...\",\n" +
                "\t\t\"msgData\": \"2019-06-02 14:46\",\n" +
                "\t\t\"msgUnreadCount\": \"5\"\n" +
                "\t}, {\n" +
                "\t\t\"msgType\": \"6\",\n" +
                "\t\t\"msgTypeName\": \"亲友\",\n" +
                "\t\t\"msgContent\": \"您的亲友赵六给您推荐了一个慢病筛查的活...\",\n" +
                "\t\t\"msgData\": \"2019-03-02 13:36\",\n" +
                "\t\t\"msgUnreadCount\": \"7\"\n" +
                "\t}, {\n" +
                "\t\t\"msgType\": \"7\",\n" +
                "\t\t\"msgTypeName\": \"客服\",\n" +
                "\t\t\"msgContent\": \"您的申请退款请求已成功，将在3个工作日内原...\",\n" +
                "\t\t\"msgData\": \"2019-08-02 13:46\",\n" +
                "\t\t\"msgUnreadCount\": \"\"\n" +
                "\t}]\n" +
                "}"
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_message_center
    }

    override fun initView() {
        super.initView()
        // Uses the child fragment manager so the list fragment lives inside this fragment's own
        // container and follows this fragment's lifecycle.
        CommFragmentUtil.addFragment(childFragmentManager,
                R.id.frameLayout,
                InnerMsgCenterFragment())
    }

    override fun initListener() {
        super.initListener()
        // Returning true consumes the long press on the title, so no other long-click handling
        // runs for it.
        tvMsgTitle.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })
    }


    // Paged list of role rows; the base class drives loading through getData and receives the
    // results through updateData.
    class InnerMsgCenterFragment : BaseRecyclerViewFragment<SuperMsgCenterBean>() {
        override fun getRecyclerAdapter(): CommBaseRecyclerViewAdapter<SuperMsgCenterBean>
                                       = InnerMsgCenterAdapter(activity)

        /**
         * The request sends no page arguments, so every load asks for the whole message list of
         * the current employee id.
         */
        override fun getData(pageNum: Int, pageSize: Int) {
            getMessageList()
        }

        private fun getMessageList() {
            // The receiver id is built by prefixing the portal id from shared preferences; the
            // call runs on an IO thread and delivers its result on the main thread.
            NetWorkOperationUtil.getApi(AppApi::class.java)
                    .getMessage(
                            GetMessageReq("employee_" +
                                    SharedPreferenceUtil.getString("PORTAL_ID", ""))
                    )
                    .compose(RxScheduler.ioMainScheduler())
                    .subscribe(object : AbstractNetWorkOperationObserver<GetMsgCenterListResp>(rxLifeManager) {

                        // The loading dialog is closed before either branch, so it never stays up
                        // after a failed or empty reply.
                        override fun onResponse(isSuccess: Boolean, response: GetMsgCenterListResp?, msg: String?, disposable: Disposable?) {
                            dismissDialog()
                            // A failed call, a null body or null data all end the load as
                            // unsuccessful with no items, and show the server message if there is
                            // one.
                            if (!isSuccess || response == null || response.data == null) {
                                updateData(false, null)
                                showToast(msg ?: "")
                                return
                            }
                            processMsgList(response.data)
                        }
                    })
        }

        /**
         * Only the roles in roleNames become rows, and messages from any other role are dropped.
         * For messages with roles customer service, system, customer service and one other role,
         * the map becomes {customer service: [m1, m3], system: [m2], other: [m4]}, and the result
         * has two rows holding two and one messages.
         */
        private fun processMsgList(msgList: List<MsgCenterBean>?) {
            // 只展示客服和系统两类角色
            val roleNames = arrayOf("客服", "系统")
            // Must stay the same length and order as roleNames, because each icon is looked up by
            // the role's index.
            val iconResIds = arrayOf(R.drawable.ic_msg_customer_service, R.drawable.icon_msg_system)
            // Keyed by roleName, which may be null. The linked map keeps messages in the order the
            // server sent them inside each group.
            val map = LinkedHashMap<String?, MutableList<MsgCenterBean>?>()
            // 按角色名称对消息分组
            msgList?.forEach {
                if (map.containsKey(it.roleName)) {
                    val list = map[it.roleName]
                    list?.add(it)
                    map.put(it.roleName, list)
                    return@forEach
                }
                // 不包含
                val list = mutableListOf<MsgCenterBean>(it)
                map.put(it.roleName, list)
            }

            // There are always exactly two rows. A role with no messages, or a null msgList, still
            // gets a row, with a null list.
            val result = ArrayList<SuperMsgCenterBean>()
            roleNames.forEachIndexed { index, roleName ->
                val list = map[roleName]
                result.add(SuperMsgCenterBean(roleName, iconResIds[index], list))
            }
            updateData(true, result)
        }

        // 跳转详情的时候 把list集合给带上
        override fun onItemClick(adapter: CommBaseRecyclerViewAdapter<SuperMsgCenterBean>?, position: Int) {
            super.onItemClick(adapter, position)

            // The adapter's item at the tapped position holds the role name and the grouped
            // messages that are sent to the detail page.
            val superBean = mAdapter?.getItem(position)
            superBean?.let {
                MsgCenterDetailActivity.startPage(mActivity, it.roleName, CoreGsonUtil.bean2json(it.list))
            }
        }

    }

    // One row per role: its display name, the drawable id for its icon, and the messages grouped
    // under it.
    data class SuperMsgCenterBean(var roleName: String?, var iconResId: Int,
                                  var list: List<MsgCenterBean>?)

    private class InnerMsgCenterAdapter(context: Context?) : CommBaseRecyclerViewAdapter<SuperMsgCenterBean>(context) {
        override fun getRVItemViewLayoutID(type: Int): Int {
            return R.layout.item_msg_center
        }

        /**
         * Rows are recycled, so every branch must set the time view's visibility and the content
         * text. Otherwise a row would show what an earlier role left there.
         */
        override fun bindData(item: CommRecyclerItemView, bean: SuperMsgCenterBean, position: Int) {
            val tvMsgContent = item.getView(R.id.tvMsgContent) as TextView
            val tvMsgTime = item.getView(R.id.tvMsgTime) as TextView

            PhotoGlideUtil.loadCircleImage(mContext,
                    bean.iconResId, item.getView(R.id.ivMsgCenter) as ImageView)

            item.setText(R.id.tvMsgName, bean.roleName)
            // A null or empty list hides the time and shows the "no messages" placeholder text.
            if (bean.list.isNullOrEmpty()) {
                tvMsgTime.visibility = View.GONE
                tvMsgContent.text = "暂无消息"
                return
            }
            // 展示第一条消息
            bean.list?.let {
                // Visibility is turned back on here because a recycled row may have been hidden by
                // the empty branch.
                tvMsgTime.visibility = View.VISIBLE
                // Shows the first message of the group in the order the server returned the
                // messages.
                tvMsgContent.text = it[0].content
                tvMsgTime.text = it[0].createTime
            }
        }

    }
}
