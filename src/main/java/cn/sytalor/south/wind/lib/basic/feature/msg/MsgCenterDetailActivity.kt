/*
 * Shows a titled list of message-center entries that arrives as one JSON string. startPage puts
 * the title and JSON into intent extras, and getBundleData reads them back. The activity decodes
 * its own list but passes the raw JSON to the inner fragment, which decodes a separate copy and
 * hands all of it to the recycler in one getData call. The activity and the fragment both
 * re-encode their lists into saved state under the same key, so recreation restores them. The
 * adapter binds each entry's time and text.
 */
package cn.sytalor.south.wind.lib.basic.feature.msg

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.sytalor.core.util.CoreGsonUtil
import cn.sytalor.ep.yqw.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.bean.MsgCenterBean
import cn.sytalor.south.wind.lib.basic.base.BaseRecyclerViewFragment

import com.google.gson.reflect.TypeToken
import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter
import com.sytalor.common.utils.CommFragmentUtil
import com.sytalor.common.widget.CommRecyclerItemView

/**
 * 消息中心详情 Activity
 */
class MsgCenterDetailActivity : BaseMvpActivity() {

    companion object {

        /**
         * This key is shared by the intent extra, both saved states and the fragment arguments.
         */
        const val KET_MSG_CENTER_BEAN = "keyMsgCenterBean"
        private const val KET_TITLE = "keyTitle"

        fun startPage(activity: Activity?, title: String?, msgListJson: String?) {
            val intent = Intent(activity, MsgCenterDetailActivity::class.java)
            intent.putExtra(KET_TITLE, title)
            intent.putExtra(KET_MSG_CENTER_BEAN, msgListJson)
            activity?.startActivity(intent)
        }
    }

    var mTitle: String? = null
    var mMsgList: List<MsgCenterBean>? = null
    var mMsgListJson: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.comm_layout_frame_layout
    }

    override fun getBundleData(savedInstanceState: Bundle) {
        super.getBundleData(savedInstanceState)
        // The raw JSON is kept as well as the parsed list, because the fragment is given the
        // string rather than the parsed list.
        mMsgListJson = savedInstanceState.getString(KET_MSG_CENTER_BEAN)
        mTitle = savedInstanceState.getString(KET_TITLE)
        // A missing JSON string leaves mMsgList null, and the fragment then receives null too.
        mMsgListJson?.let {
            mMsgList = CoreGsonUtil.json2bean(it,
                    object : TypeToken<ArrayList<MsgCenterBean>>() {}.type
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KET_MSG_CENTER_BEAN, CoreGsonUtil.bean2json(mMsgList))
        outState.putString(KET_TITLE, mTitle)
    }

    override fun initView() {
        super.initView()
        // For example, a null or "" title shows "消息中心", while "系统通知" is shown unchanged.
        setTitlebarTitle(
                when (mTitle.isNullOrEmpty()) {
                    true -> "消息中心"
                    false -> mTitle
                }
        )
        // The fragment gets mMsgListJson and parses it again, so it does not share the activity's
        // list instance.
        CommFragmentUtil.addFragment(
                supportFragmentManager,
                R.id.frameLayout,
                InnerMsgCenterDetailFragment.getInstance(mMsgListJson)
        )
    }

    class InnerMsgCenterDetailFragment : BaseRecyclerViewFragment<MsgCenterBean>() {
        var mMsgList: List<MsgCenterBean>? = null

        companion object {

            /**
             * The JSON goes into the arguments so that the fragment's getBundleData can read it
             * under the same key.
             */
            fun getInstance(msgListJson: String?): InnerMsgCenterDetailFragment {
                val fragment = InnerMsgCenterDetailFragment()
                val bundle = Bundle()
                bundle.putString(KET_MSG_CENTER_BEAN, msgListJson)
                fragment.arguments = bundle
                return fragment
            }
        }

        override fun getBundleData(bundle: Bundle) {
            super.getBundleData(bundle)
            bundle.getString(KET_MSG_CENTER_BEAN)?.let { string ->
                mMsgList = CoreGsonUtil.json2bean(
                        string,
                        object : TypeToken<ArrayList<MsgCenterBean>>() {}.type
                )
            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putString(KET_MSG_CENTER_BEAN, CoreGsonUtil.bean2json(mMsgList))
        }

        override fun getRecyclerAdapter(): CommBaseRecyclerViewAdapter<MsgCenterBean> {
            return InnerMsgCenterDetailAdapter(mActivity)
        }

        /**
         * Paging is ignored: every call passes the whole list, whatever pageNum and pageSize are.
         */
        override fun getData(pageNum: Int, pageSize: Int) {
            updateData(true, mMsgList)
        }

    }

    private class InnerMsgCenterDetailAdapter(context: Context?) :
            CommBaseRecyclerViewAdapter<MsgCenterBean>(context) {

        /**
         * Each row shows only the entry's createTime and content.
         */
        override fun bindData(item: CommRecyclerItemView?, bean: MsgCenterBean, position: Int) {
            item?.setText(R.id.tvMsgTime, bean.createTime)
            item?.setText(R.id.tvMsgContent, bean.content)
        }

        override fun getRVItemViewLayoutID(type: Int): Int {
            return R.layout.item_msg_center_detail
        }
    }
}
