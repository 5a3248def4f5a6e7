/*
 * Lets the user search commodities over the network, tick results and send the ticked ones back to
 * the calling screen. Two adapters of the same type split the work. mSearchAdapter holds the
 * latest search results shown in llSearch, and mSelectedAdapter collects the accepted picks shown
 * in rlvSelected. fillContent and showContent swap which of the two panels is visible. The count
 * label is recomputed from the selected adapter by calculate. Listeners are attached to adapters
 * through ?. calls, so they are only set if initView has already created those adapters.
 */
package cn.sytalor.pharmacist.feature.recommend

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.sytalor.core.rx.RxScheduler
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver
import cn.sytalor.http.lib.http.NetWorkOperationUtil
import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.south.wind.lib.basic.http.Api
import cn.sytalor.south.wind.lib.basic.http.req.SearchRecommendCommodityReq
import cn.sytalor.south.wind.lib.basic.http.resp.RecommednCommodityData
import cn.sytalor.south.wind.lib.basic.http.resp.RecommendCommodityItem
import cn.sytalor.south.wind.lib.basic.http.resp.RecommendCommodityResp
import cn.sytalor.south.wind.lib.basic.util.H5PageQuickJumpUtil
import cn.sytalor.widget.dialog.WtCustomAlertDialog
import com.sytalor.common.utils.CommKeyboardUtil
import com.sytalor.common.widget.CommRecyclerViewDividerItemDecoration
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.aty_recommend_commodity.*

class RecommendCommodityActivity : BaseMvpActivity() {

    companion object {
        /**
         * 已选%s个  占位符：可以是数字和字符串
         */
        private const val FORMAT = "已选" + "%s" + "个"

        /**
         * JvmStatic lets Java callers invoke this directly on the class, without going through
         * Companion.
         */
        @JvmStatic
        fun recommend(aty: Activity, requestCode: Int) {
            // Started for a result, so the caller gets RESULT_OK and the "list" extra that
            // recommend() sets.
            aty.startActivityForResult(Intent(aty, RecommendCommodityActivity::class.java), requestCode)
        }
    }

    // Holds the accumulated picks, and is the only source read by calculate and recommend.
    private var mSelectedAdapter: SelectedCommdityAdapter? = null

    // Holds only the current search results, and is replaced on every successful search.
    private var mSearchAdapter: SelectedCommdityAdapter? = null

    override fun initView() {
        super.initView()
        setTitlebarTitle("推荐商品")
        rlvSelected.layoutManager = LinearLayoutManager(this)
        rlvSelected.addItemDecoration(CommRecyclerViewDividerItemDecoration(1))
        mSelectedAdapter = SelectedCommdityAdapter(this)
        rlvSelected.adapter = mSelectedAdapter

        rlvSearch.layoutManager = LinearLayoutManager(this)
        rlvSearch.addItemDecoration(CommRecyclerViewDividerItemDecoration(1))
        mSearchAdapter = SelectedCommdityAdapter(this)
        rlvSearch.adapter = mSearchAdapter
        // Sets the count label once before the user has made any selection.
        calculate()
    }

    override fun initListener() {
        super.initListener()
        // Clearing the box hides the search panel. Typing text never reopens it; only a search
        // that returns records does, in fillContent.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if(null == s){
                    llSearch.visibility = View.GONE
                    return
                }
                if ((s.toString().isBlank())){
                    llSearch.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Only the keyboard's search action triggers a query, and a blank keyword shows a toast
        // instead. Returning false leaves the event unconsumed.
        etSearch.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (etSearch.text.toString().isBlank()){
                    showToast("请输入搜索关键字")
                }else{
                    getData()
                }
            }
            return@OnEditorActionListener false
        })
        tvOk.setOnClickListener(okListener)
        // Recomputes the count whenever the selected adapter invokes this callback.
        mSelectedAdapter?.callback = (object : SelectedCommdityAdapter.Callback {
            override fun callback() {
                calculate()
            }
        })
        tvRecommend.setOnClickListener {
            finishConsult()
        }
        // Both lists open the same goods detail page, using the item's id and columnId.
        mSelectedAdapter?.watchCallback = (object : WatchCommodityCallback {
            override fun callback(item: RecommendCommodityItem) {
                H5PageQuickJumpUtil.jumpGoodsDetailPage(this@RecommendCommodityActivity, item.id, null, item.columnId)
            }
        })
        mSearchAdapter?.watchCallback = (object : WatchCommodityCallback {
            override fun callback(item: RecommendCommodityItem) {
                H5PageQuickJumpUtil.jumpGoodsDetailPage(this@RecommendCommodityActivity, item.id, null, item.columnId)
            }
        })
        // Runs an initial search with whatever text the box holds, which can be empty.
        getData()
    }

    /**
     * 确定接口调用
     */
    private fun recommend() {
        val data = mSelectedAdapter?.allData
        if (null != data) {
            val results = ArrayList<RecommendCommodityItem>()
            data.forEach {
                if (it.isSelected) {
                    results.add(it)
                }
            }
            val intent = Intent()
            intent.putExtra("list", results)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    /**
     * 计算已选商品个数
     */
    private fun calculate() {
        val data = mSelectedAdapter?.allData
        if (null != data) {
            if (data.isEmpty()) {
                tvCommodityCount.text = String.format(FORMAT, 0)
            } else {
                var count = 0
                data.forEach {
                    if (it.isSelected) {
                        count++
                    }
                }
                tvCommodityCount.text = String.format(FORMAT, count)
            }
        }
    }

    private fun getData(msg: String = "搜索商品中，请稍候") {
        showDialog(msg)
        val api = NetWorkOperationUtil.getApi(Api::class.java)
        // Sends fixed arguments 50 and 1 with the trimmed keyword. The scheduler runs the call off
        // the main thread and delivers the response on it, so views can be updated here.
        api.searchRecommendCommodity(SearchRecommendCommodityReq(50, 1, etSearch.text.toString().trim()))
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(object : AbstractNetWorkOperationObserver<RecommendCommodityResp>(rxLifeManager) {
                    override fun onResponse(isSuccess: Boolean, response: RecommendCommodityResp?, msg: String?, disposable: Disposable?) {
                        // Each failure branch returns from run rather than from onResponse, so
                        // dismissDialog below is still reached.
                        run {
                            if (!isSuccess || null == response || null == response.data){
                                noResult(msg)
                                return@run
                            }
                            val data : RecommednCommodityData?= response.data
                            if(null == data){
                                noResult(msg)
                                return@run
                            }
                            val records = data.records
                            if(null == records){
                                noResult(msg)
                                return@run
                            }
                            if (records.isNotEmpty()){
                                fillContent(records)
                            } else {
                                // An empty result shows a toast and leaves both panels as they
                                // were.
                                noResult("无符合条件的商品")
                            }
                        }
                        dismissDialog()
                    }
                })
    }

    // Passes the ticked search results to the selected adapter's header method, then switches back
    // to the selected panel. With no search data it only switches back.
    private val okListener = View.OnClickListener {
        run {
            val data = mSearchAdapter?.allData
            if (data.isNullOrEmpty()){
                showContent()
                return@OnClickListener
            }
            val selectedDatas = ArrayList<RecommendCommodityItem>()
            data?.forEach {
                if (it.isSelected) {
                    selectedDatas.add(it)
                }
            }
            if (selectedDatas.isNotEmpty()) {
                mSelectedAdapter?.addListDatas2Header(selectedDatas)
            }
            showContent()
        }
    }

    private fun finishConsult() {
        // Only the positive button calls recommend(). The negative handler is empty, so nothing is
        // sent and the screen stays open.
        WtCustomAlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("确定将所选商品推送用户？")
            .setNegativeBtn("需再确认") { _ -> }
            .setPositiveBtn("推送") { _ ->
                recommend()
            }.create().show()

    }

    // The default applies only when the argument is omitted. A null message from the server falls
    // through to the elvis fallback instead.
    private fun noResult(msg: String? = "服务器内部错误") {
        showToast(msg ?: "搜索失败，服务器内部错误")
    }

    // Restores the selected panel, refreshes the count for anything just added and hides the
    // keyboard.
    private fun showContent() {
        llSearch.visibility = View.GONE
        rlvSelected.visibility = View.VISIBLE
        calculate()
        CommKeyboardUtil.hideKeyboard(etSearch)
    }

    // An empty list falls back to showContent, although getData only calls this with records.
    private fun fillContent(list: List<RecommendCommodityItem>) {
        if (list.isNotEmpty()) {
            mSearchAdapter?.setListData(list)
            llSearch.visibility = View.VISIBLE
            rlvSelected.visibility = View.GONE
        }else{
            showContent()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.aty_recommend_commodity
    }
}
