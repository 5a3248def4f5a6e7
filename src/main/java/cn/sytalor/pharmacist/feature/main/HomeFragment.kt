/*
 * Shows two order lists in a ViewPager, the audit list at page 0 and the consult list at page 1,
 * and keeps the page and the tab row in step. Tab clicks and page swipes both go through
 * setTabSelection, which marks the tab and moves the pager. A CommStraightClickManager handler on
 * the title opens CommHideValueActivity with HideValueUtil.packageList().
 */
package cn.sytalor.pharmacist.feature.main

import android.support.v4.view.ViewPager

import cn.sytalor.pharmacist.R
import cn.sytalor.pharmacist.base.BaseMvpFragment
import cn.sytalor.pharmacist.config.HideValueUtil
import cn.sytalor.pharmacist.feature.home.AuditOrderListFragment
import cn.sytalor.pharmacist.feature.home.ConsultOrderListFragment

import com.sytalor.common.adapter.CommFragmentStatePagerAdapter
import com.sytalor.common.interfaces.CommSimpleCallBack
import com.sytalor.common.ui.CommHideValueActivity
import com.sytalor.common.utils.CommStraightClickManager

import kotlinx.android.synthetic.main.fragment_home.*

/**
 *  首页.
 */
class HomeFragment : BaseMvpFragment() {

    // Built in initView and holds the two child fragments in the order they are added. It is null
    // before initView runs.
    private var mPagerAdapter: CommFragmentStatePagerAdapter<BaseMvpFragment>? = null

    private lateinit var waitAuditFragment: AuditOrderListFragment
    private lateinit var waitConsultFragment: ConsultOrderListFragment

    override fun initView() {
        super.initView()
        mPagerAdapter = CommFragmentStatePagerAdapter(childFragmentManager)
        waitAuditFragment = AuditOrderListFragment()
        waitConsultFragment = ConsultOrderListFragment()
        // fragment增加顺序不能变化(索引有关系)
        mPagerAdapter?.addFragment(waitAuditFragment)
        mPagerAdapter?.addFragment(waitConsultFragment)

        viewPager.adapter = mPagerAdapter
        viewPager.setCanScroll(true)
        viewPager.currentItem = 0
        // This runs before the page listener is added, so the first selection is made by hand
        // here.
        setTabSelection(0)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                setTabSelection(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        mPagerAdapter?.apply {
            // With two pages the limit is 1, which keeps both list fragments alive while the other
            // page is shown.
            viewPager.offscreenPageLimit = this.count - 1
        }
    }

    // Clears both tabs, then selects the llTabLayout child at index, so the tab order in the
    // layout must match the adapter order. Setting currentItem fires onPageSelected, which calls
    // back in here. The nested call finds the pager already on index, so no further event is
    // raised.
    private fun setTabSelection(index: Int) {
        tabWaitAudit.isSelected = false
        tabWaitInquiry.isSelected = false
        viewPager.currentItem = index
        llTabLayout.getChildAt(index).isSelected = true
    }

    override fun initListener() {
        super.initListener()
        CommStraightClickManager(tvHomeTitle).onClick(object : CommSimpleCallBack {
            override fun doSomething() {
                CommHideValueActivity.startCurrentAty(mActivity, HideValueUtil.packageList())
            }
        })

        tabWaitAudit.setOnClickListener {
            setTabSelection(0)
        }

        tabWaitInquiry.setOnClickListener {
            setTabSelection(1)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }
}
