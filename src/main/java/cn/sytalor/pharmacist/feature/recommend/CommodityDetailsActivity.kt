/*
 * A screen that only supplies its layout resource to the base activity and adds no behaviour of
 * its own.
 */
package cn.sytalor.pharmacist.feature.recommend

import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity

/**
 * 类描述：商品详情
 */
class CommodityDetailsActivity : BaseMvpActivity() {


    override fun getLayoutResId(): Int {
        return R.layout.aty_commdity_details
    }
}
