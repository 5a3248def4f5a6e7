/*
 * Shows "my orders" as two tabs, review orders and consultation orders, each a fragment in a
 * ViewPager bound to a sliding tab layout.
 */
package cn.sytalor.pharmacist.feature.mine

import android.support.v4.app.Fragment
import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpActivity
import cn.sytalor.pharmacist.feature.order.RxOrderFragment

import com.sytalor.common.adapter.CommFragmentStatePagerAdapter
import kotlinx.android.synthetic.main.aty_mine_order.*

/**
 * 我的订单
 */
class MineOrderActivity : BaseMvpActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.aty_mine_order
    }

    override fun initView() {
        super.initView()
        setTitlebarTitle("我的订单")

        val adapter = CommFragmentStatePagerAdapter<Fragment>(supportFragmentManager)
        adapter.addFragment(RxOrderFragment(), "审核")
        adapter.addFragment(AllConsultOrdersFragment(), "咨询")
        viewPager.adapter = adapter
        // The limit equals the page count (2), so neither fragment is dropped while switching
        // tabs.
        viewPager.offscreenPageLimit = adapter.count // 缓存全部页面
        slidingTabLayout.setViewPager(viewPager)
        // Marks the first tab as selected when the screen opens.
        slidingTabLayout.onPageSelected(0)

    }
}
