/*
 * Binds each RecommendCommodityItem into an item_commodity_preview row, showing its name, check
 * state, rounded image and tag chips parsed from its label. The selected state lives on the bean
 * rather than the view. Tapping the row root flips that state and fires Callback. Tapping the
 * image passes the bean to WatchCommodityCallback. Both callbacks are public vars set by the host;
 * if they stay null, taps still toggle selection but nobody is notified.
 */
package cn.sytalor.pharmacist.feature.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sytalor.pharmacist.R
import cn.sytalor.photo.util.PhotoGlideUtil
import cn.sytalor.south.wind.lib.basic.http.resp.RecommendCommodityItem
import cn.sytalor.south.wind.lib.basic.widget.AutoWrapAndLocateLayout

import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter
import com.sytalor.common.widget.CommRecyclerItemView

class SelectedCommdityAdapter(context: Context) : CommBaseRecyclerViewAdapter<RecommendCommodityItem>(context) {

    /**
     * Created once in init and reused for every tag view inflated in bindData.
     */
    private var mInflater: LayoutInflater? = null
    var callback: Callback? = null
    var watchCallback : WatchCommodityCallback? = null

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun bindData(item: CommRecyclerItemView?, bean: RecommendCommodityItem?, position: Int) {
        // A null bean or row returns early, leaving the row with whatever it showed before.
        if (bean == null || item == null) return

        item.setText(R.id.tvCommodityName, bean.name)

        // This is re-applied on every bind, because a recycled row would otherwise keep the
        // previous bean's check mark.
        item.getView<View>(R.id.ivCheck)?.let {
            it.isSelected = bean.isSelected
        }

        item.getView<ImageView>(R.id.ivCommodity)?.let {
            PhotoGlideUtil.loadRoundImage(mContext, bean.imgUrl, R.drawable.default_no_photo, it)
        }
        // The listener is replaced on each bind, so it always captures the bean currently shown.
        item.getView<ImageView>(R.id.ivCommodity)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                watchCallback?.callback(bean)
            }
        })

        item.getView<View>(R.id.clRoot)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                view?.let {
                    it.isSelected = !bean.isSelected // toggles the bean, whose state a new or recycled row view does not hold
                    bean.isSelected = it.isSelected
                    item.getView<View>(R.id.ivCheck)?.isSelected = bean.isSelected // bound from the bean, not from clRoot
                    // Callback carries no arguments, so the changed bean is not passed on.
                    callback?.callback()
                }
            }
        })

        item.getView<AutoWrapAndLocateLayout>(R.id.awlCommodity)?.apply {
            // Clears tags from a previous bind of this recycled row; without this, tags would pile
            // up.
            removeAllViews()
            bean.label?.let { lable ->
                mInflater?.let { inflater ->
                    if (lable.isNotBlank()) {
                        // Splits on the full-width semicolon only. For example, "a；；b；" gives "a",
                        // "", "b", ""; the blank parts are skipped, so two tags are added.
                        if (lable.contains("；")) {
                            val split = lable.split("；")
                            for (str in split) {
                                if (str.isBlank()) continue
                                // With a null parent, the tag layout's root layout params are not
                                // applied; addView gives it the container's defaults.
                                val tv = inflater.inflate(R.layout.layout_commodity_tag, null) as TextView
                                tv.text = str
                                addView(tv)
                            }
                        } else {
                            // A label with no full-width semicolon becomes a single tag holding
                            // the whole text.
                            val tv = inflater.inflate(R.layout.layout_commodity_tag, null) as TextView
                            tv.text = lable
                            addView(tv)
                        }
                    }
                }
            }
        }

    }

    /**
     * Every view type uses the same row layout.
     */
    override fun getRVItemViewLayoutID(type: Int): Int {
        return R.layout.item_commodity_preview
    }

    /**
     * Fired after every row toggle, once the bean and the check view are updated.
     */
    interface Callback {
        fun callback()
    }

}
