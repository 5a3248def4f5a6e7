/*
 * Sets up a SmartRefreshLayout at construction with a custom header and a classic footer, and adds
 * helpers to end both gestures at once and to switch them on by mode constant.
 */
package cn.sytalor.south.wind.lib.basic.widget

import android.content.Context
import android.util.AttributeSet
import cn.sytalor.widget.view.WtRefreshLayoutHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlin.annotation.AnnotationRetention

/**
 * The attribute set is non-null, so code that builds this in Kotlin must still pass one.
 */
class RefreshLayout(context: Context, attrs: AttributeSet) : SmartRefreshLayout(context, attrs) {

    init {
        initProperty(context)
    }

    /**
     * 初始化属性
     */
    private fun initProperty(context: Context) {
        // Load more stays off while the content is shorter than the view.
        setEnableLoadMoreWhenContentNotFull(false)
        setRefreshHeader(WtRefreshLayoutHeader(context, null))
        setRefreshFooter(ClassicsFooter(context))
    }

    fun finishRefreshBoth() {
        finishRefresh()
        finishLoadMore()
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class RefreshMode

    /**
     * 刷新状态
     *
     * @param mode
     */
    @RefreshMode
    fun setResfreshMode(mode: Int) {
        // Modes only turn features on: MODE_NONE or any other value changes nothing, so a mode of
        // 2 enables load more and leaves refresh as it was.
        when (mode) {
            MODE_REFRESH -> setEnableRefresh(true)
            MODE_LOAD_MORE -> setEnableLoadMore(true)
            MODE_BOTH -> {
                setEnableRefresh(true)
                setEnableLoadMore(true)
            }
        }
    }

    companion object {
        const val MODE_REFRESH = 1
        const val MODE_LOAD_MORE = 2
        const val MODE_BOTH = 3
        const val MODE_NONE = 4
    }

}
