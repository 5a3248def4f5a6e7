/*
 * Base fragment that shows a paged list in a RecyclerView inside a pull-to-refresh layout.
 * Subclasses supply the adapter and a getData call, then report results through updateData,
 * updateData with a total count, or updatePageData. mPageNum is shared by the refresh listener,
 * the load-more listener and updateData. Refresh resets it to 1, load-more raises it before
 * requesting, and updateData reads it to decide whether a refresh or a load-more is ending.
 */
package cn.sytalor.south.wind.lib.basic.base

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.sytalor.pharmacist.base.BaseMvpFragment
import cn.sytalor.res.common.R
import cn.sytalor.south.wind.lib.basic.widget.RefreshLayout

import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter
import com.sytalor.common.widget.CommRecyclerViewDividerItemDecoration

import kotlinx.android.synthetic.main.layout_recycler_view.*

abstract class BaseRecyclerViewFragment<T> : BaseMvpFragment(), CommBaseRecyclerViewAdapter.OnItemClickListener<T> {

    // The adapter is created in onCreate, before the view exists, so onViewCreated can attach it
    // straight away.
    var mAdapter: CommBaseRecyclerViewAdapter<T>? = null
    private var mPageNum: Int = 0
    private var mPageSize: Int = 0

    // This method is not open, so the first page is always 1, and updateData relies on page 1
    // meaning a refresh.
    protected fun initPageNum(): Int {
        return 1
    }

    protected fun initPageSize(): Int {
        return 20
    }

    protected abstract fun getRecyclerAdapter(): CommBaseRecyclerViewAdapter<T>

    protected abstract fun getData(pageNum: Int, pageSize: Int)

    override fun getLayoutResId(): Int {
        return R.layout.layout_recycler_view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAdapter = getRecyclerAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The paging values are set before any listener below can request a page.
        mPageNum = initPageNum()
        mPageSize = initPageSize()

        tvEmptyTip.text = getEmptyViewTip()

        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        if (isNeedDivider()) recyclerView.addItemDecoration(CommRecyclerViewDividerItemDecoration(1))
        recyclerView.adapter = mAdapter

        mAdapter?.setOnItemListener(this)

        refreshLayout.autoRefresh()//开启刷新
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true)//加载更多没填充满要不要继续加载下一页
        refreshLayout.setEnableAutoLoadMore(false)//item 满一页后自动加载更多要不要继续。
        refreshLayout.setEnableRefresh(setPullRefreshEnabled())//是否可下拉刷新
        refreshLayout.setEnableLoadMore(setLoadMoreEnabled())//是否可加载更多
        refreshLayout.setOnRefreshListener {
            mPageNum = initPageNum()
            getData(mPageNum, mPageSize)
        }
        // The page number goes up before the request. updateData lowers it again when the page
        // comes back empty or fails.
        refreshLayout.setOnLoadMoreListener { mPageNum++;getData(mPageNum, mPageSize) }
    }

    protected open fun getEmptyViewTip(): String {
        return "暂无数据"
    }

    protected open fun setPullRefreshEnabled(): Boolean {
        return true
    }

    protected open fun setLoadMoreEnabled(): Boolean {
        return false
    }

    protected fun isNeedDivider(): Boolean {
        return false
    }

    protected open fun resetEmptyView() {
        // A null adapter counts as empty, so the empty view is shown.
        if (mAdapter == null || mAdapter!!.itemCount <= 0) {//数据为空显示空页面
            rlEmpty.visibility = View.VISIBLE
        } else if (mAdapter!!.itemCount > 0) {
            rlEmpty.visibility = View.GONE
        }
    }

    fun doRefresh() {
        mPageNum = initPageNum()
        getData(mPageNum, mPageSize)
    }

    protected fun updateData(success: Boolean, data: List<T>, totalCount: Int) {
        updateData(success, data)
        val itemCount = mAdapter?.itemCount ?: 0
        if (success && itemCount > 0) {
            // Example: with 40 items shown and a totalCount of 45, load-more stays on; at 45 of 45
            // it turns off. After a failure or an empty list, the previous setting stays.
            refreshLayout.setEnableLoadMore(itemCount < totalCount)
        }
    }

    protected fun updatePageData(success: Boolean, data: List<T>, totalPage: Int) {
        updateData(success, data)
        val itemCount = mAdapter?.itemCount ?: 0
        if (success && itemCount > 0) {
            // This compares page numbers, not item counts: on page 3 with a totalPage of 3,
            // load-more turns off.
            refreshLayout.setEnableLoadMore(mPageNum < totalPage)
        }
    }

    fun updateData(success: Boolean, data: List<T>?) {
        // Refresh sets mPageNum to 1, and load-more raises it to 2 or more before getData. So page
        // 1 ends the refresh animation, and any later page ends the load-more animation.
        val isLoadMore = mPageNum > 1
        if (isLoadMore) {
            refreshLayout?.finishLoadMore()//结束加载更多
        } else {
            refreshLayout?.finishRefresh()//结束刷新
        }
        if (success) {
            if (isLoadMore) {//刷新UI
                // An empty page undoes the increment so the same page is requested next time. The
                // empty list is still handed to the adapter, and a toast follows.
                if (data != null && data.isEmpty()) mPageNum--
                mAdapter?.addListData2Footer(data)
                if (data != null && data.isEmpty()) showToast("暂无更多数据")

            } else {
                // Page 1 replaces the whole list instead of appending to it.
                mAdapter?.setListData(data)
            }
            resetEmptyView()
        } else if (isLoadMore) {
            // A failed page is asked for again by the next load-more.
            mPageNum--
        }
    }

    fun clearCurrentView() {
        // Clears the items and shows the empty view without changing mPageNum.
        mAdapter?.setListData(null)
        mAdapter?.notifyDataSetChanged()
        resetEmptyView()
    }

    override fun onItemClick(adapter: CommBaseRecyclerViewAdapter<T>?, position: Int) {}
}
