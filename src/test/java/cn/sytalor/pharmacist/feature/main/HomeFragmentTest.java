/*
 * Checks the home screen's consult tab. Switching tabs must move the pager and the tab selection.
 * The consult list then loads three orders, and the first row shows the patient and a live
 * countdown checked against its countTime. The second row shows its in-consultation label, and
 * tapping a row opens ConsulOrderDetailActivity.
 */
package cn.sytalor.pharmacist.feature.main;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.order.ConsultOrdersFragment;
import cn.sytalor.pharmacist.feature.home.HomeTestBase;
import cn.sytalor.pharmacist.feature.mine.ConsulOrderDetailActivity;
import cn.sytalor.south.wind.lib.basic.http.resp.TDConsultOrderItem;

import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends HomeTestBase {

    /** Home's second tab lists the pharmacist's consult orders, a waiting one counting down; a row opens the order detail. */
    @Test
    public void consultTabListsOrdersAndOpensDetail() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.tabWaitInquiry).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tabWaitInquiry).isSelected() && !main.findViewById(R.id.tabWaitAudit).isSelected());

        RecyclerView rv = list(main, ConsultOrdersFragment.class);
        // Both counts matter: the adapter can hold three items before the rows are laid out, and
        // getChildAt below needs laid-out views.
        waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() == 3, 10000);
        View first = rv.getChildAt(0);
        assertEquals("陈丽", text(first, R.id.tvName));
        assertEquals("女 32岁", text(first, R.id.tvOtherInfo));
        assertEquals("布洛芬能和感冒药一起吃吗？", text(first, R.id.tvContent));
        // The countdown text appears some time after binding, so its prefix is awaited before
        // assertCountdown parses it with five seconds of slack.
        waitFor(() -> text(first, R.id.tvCountTime).startsWith("剩余"), 10000);
        TDConsultOrderItem order = (TDConsultOrderItem) ((CommBaseRecyclerViewAdapter<?>) rv.getAdapter()).getItem(0);
        assertCountdown(text(first, R.id.tvCountTime), order.getCountTime());
        // The second order is already in consultation, so it shows a status label instead of a
        // countdown.
        assertEquals("问诊中", text(rv.getChildAt(1), R.id.tvCountTime));

        first.performClick();
        assertTrue(nextScreen(5000) instanceof ConsulOrderDetailActivity);
    }
}
