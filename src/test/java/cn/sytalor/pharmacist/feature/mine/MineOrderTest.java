/*
 * Exercises MineOrderActivity, whose audit and consult tabs each host a fragment whose
 * RecyclerView the local list helper finds. Paging is driven by pullUp, a synthetic upward drag on
 * the list's parent refresh layout, after the list has been scrolled to its end. The second test
 * points SERVER_HTTP at an unreachable address, then restores it, to show a failed page is asked
 * for again. The third rewrites the backend seed before login to set the timeout and the age of
 * the last step.
 */
package cn.sytalor.pharmacist.feature.mine;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.http.lib.http.NetWorkOperationUtil;
import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.home.RxPreviewDetailActivity;
import cn.sytalor.pharmacist.feature.order.ConsultOrdersFragment;
import cn.sytalor.pharmacist.feature.order.RxOrderFragment;
import cn.sytalor.pharmacist.widget.SlidingTabLayout;
import cn.sytalor.south.wind.lib.basic.http.resp.PrescriptionPreItem;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MineOrderTest extends AppTestBase {

    /**
     * My orders: the audit tab lists the pharmacist's prescriptions page by page (the stand-in has 7 of
     * them, so the next page is empty), the consult tab their consult orders; a row opens its detail.
     */
    @Test
    public void myOrdersListsBothTabsAndRowsOpenTheirDetail() throws Exception {
        loginAs("yaoshi01", "123456");
        MineOrderActivity orders = open(MineOrderActivity.class);
        SlidingTabLayout tabs = orders.findViewById(R.id.slidingTabLayout);
        assertEquals("审核", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("咨询", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        RecyclerView rx = list(orders, RxOrderFragment.class);
        // Seven items is the whole list for this account; childCount > 0 makes sure rows are laid
        // out before scrolling.
        waitFor(() -> rx.getAdapter().getItemCount() == 7 && rx.getChildCount() > 0, 10000);
        rx.scrollToPosition(6);
        // A pull asks for more only once the list can't scroll further down, so wait until
        // position 6 sits at the bottom.
        waitFor(() -> !rx.canScrollVertically(1), 5000);
        pullUp((View) rx.getParent());
        // Seven is less than a page of 20, so the next page comes back empty and the screen shows
        // this toast instead of adding rows.
        waitFor(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Still seven: the empty page added nothing.
        assertEquals(7, rx.getAdapter().getItemCount());
        // The last laid-out child is an audit row; tapping it opens RxPreviewDetailActivity.
        rx.getChildAt(rx.getChildCount() - 1).performClick();
        assertTrue(nextScreen(5000) instanceof RxPreviewDetailActivity);

        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        RecyclerView consult = list(orders, ConsultOrdersFragment.class);
        waitFor(() -> consult.getAdapter().getItemCount() == 3 && consult.getChildCount() > 0, 10000);
        consult.getChildAt(0).performClick();
        assertTrue(nextScreen(5000) instanceof ConsulOrderDetailActivity);
    }

    /** A load-more that fails (the server out of reach) is asked for again by the next pull: its rows are not skipped. */
    @Test
    public void failedLoadMoreIsAskedForAgain() throws Exception {
        loginAs("yaoshi01", "123456");
        for (int i = 0; i < 14; i++) backend.newPrescription("RX1002");  // 21 in all: a full page of 20 and one more
        MineOrderActivity orders = open(MineOrderActivity.class);
        RecyclerView rx = list(orders, RxOrderFragment.class);
        // The first page stops at 20 of the 21 prescriptions.
        waitFor(() -> rx.getAdapter().getItemCount() == 20 && rx.getChildCount() > 0, 10000);
        rx.scrollToPosition(19);
        waitFor(() -> !rx.canScrollVertically(1), 5000);

        // Paired with clearRetrofitCache so the next request goes to this unreachable port and
        // fails.
        SharedPreferenceUtil.putString("SERVER_HTTP", "http://127.0.0.1:1");
        NetWorkOperationUtil.clearRetrofitCache();
        pullUp((View) rx.getParent());
        // No visible state marks a failed load, so the test steps the screens for 1.5 seconds and
        // then checks that nothing was added.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) screens.step();
        // The failed load left the 20 rows as they were.
        assertEquals(20, rx.getAdapter().getItemCount());

        SharedPreferenceUtil.putString("SERVER_HTTP", backend.getBaseUrl());
        NetWorkOperationUtil.clearRetrofitCache();
        // The same pull now has to bring row 21. Page 2 holds that one row; had the failed page
        // been counted, the pull would ask for page 3, which is empty, and the count would stay at
        // 20.
        pullUp((View) rx.getParent());
        waitFor(() -> rx.getAdapter().getItemCount() == 21, 10000);
    }

    /**
     * A prescription being dispensed (state 6) counts down from its last step for the server's
     * timeOut, in seconds (here 20 minutes, from a step just taken).
     */
    @Test
    public void dispensingRowCountsDownTheServerTimeout() throws Exception {
        // Edits the backend seed before login: the timeout becomes 1200 seconds and RX1007's last
        // history step is dated zero minutes ago, so its countdown starts near 20 minutes.
        reseed(seed -> {
            seed.addProperty("auditTimeoutSeconds", 20 * 60);
            for (JsonElement p : seed.getAsJsonArray("prescriptions")) {
                if ("RX1007".equals(p.getAsJsonObject().get("presId").getAsString())) {
                    JsonArray history = p.getAsJsonObject().getAsJsonArray("history");
                    history.get(history.size() - 1).getAsJsonObject().addProperty("minutesAgo", 0);
                }
            }
        });
        loginAs("yaoshi01", "123456");
        RecyclerView rx = list(open(MineOrderActivity.class), RxOrderFragment.class);
        waitFor(() -> rx.getAdapter().getItemCount() == 7 && rx.getChildCount() > 0, 10000);
        int position = 0;
        while (!"RX1007".equals(((PrescriptionPreItem) ((CommBaseRecyclerViewAdapter<?>) rx.getAdapter()).getItem(position)).getPresId())) position++;
        rx.scrollToPosition(position);
        // Copied into an effectively final local so the lambdas below can use it.
        int at = position;
        waitFor(() -> rx.getLayoutManager().findViewByPosition(at) != null
                && countdown(rx.getLayoutManager().findViewByPosition(at)).startsWith("剩余"), 5000);
        String shown = countdown(rx.getLayoutManager().findViewByPosition(at));
        // From 1200 seconds, any moment within the first minute reads 19 minutes and some seconds;
        // for example 1185 seconds left shows 19分45秒.
        assertTrue(shown, shown.matches("剩余19分\\d\\d秒"));
    }

    private static String countdown(View row) {
        return ((TextView) row.findViewById(R.id.tvCountTime)).getText().toString();
    }

    /**
     * Looks only at the activity's own fragments, one level deep, unlike HomeTestBase.list, which
     * also searches child fragment managers.
     */
    private static RecyclerView list(MineOrderActivity orders, Class<? extends Fragment> cls) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** A finger drawn up the refresh layout from near its bottom, as the user asks for more. */
    private void pullUp(View layout) throws Exception {
        // Every event shares this down time, and their event times step by 10 ms so the drag reads
        // as a steady move.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() - 10f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 30 px carry the finger 300 px up from 10 px above the bottom edge; the
            // up event ends at that same point.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
    }
}
