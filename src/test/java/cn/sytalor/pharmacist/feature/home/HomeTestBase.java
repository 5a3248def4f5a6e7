package cn.sytalor.pharmacist.feature.home;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.south.wind.lib.basic.http.resp.PrescriptionPreItem;

import com.sytalor.common.adapter.CommBaseRecyclerViewAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/** Logged in as yaoshi01 on the main screen; a screen tall enough for every row of the home lists. */
@Config(qualifiers = "h1000dp")
public abstract class HomeTestBase extends AppTestBase {

    @After
    public void dropStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();  // a new process starts without the last test's events
    }

    protected MainActivity openMain() throws Exception {
        loginAs("yaoshi01", "123456");
        return open(MainActivity.class);
    }

    /** The list of a fragment shown on the main screen, at any depth. */
    protected static RecyclerView list(MainActivity main, Class<? extends Fragment> cls) {
        RecyclerView found = find(main.getSupportFragmentManager(), cls);
        if (found == null) throw new AssertionError("no " + cls.getSimpleName());
        return found;
    }

    private static RecyclerView find(FragmentManager fm, Class<? extends Fragment> cls) {
        for (Fragment f : fm.getFragments()) {
            RecyclerView found = cls.isInstance(f) ? f.getView().findViewById(R.id.recyclerView) : find(f.getChildFragmentManager(), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** The audit list once it shows the given number of rows. */
    protected RecyclerView auditList(MainActivity main, int rows) {
        RecyclerView rv = list(main, AuditOrderListFragment.class);
        waitFor(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows, 10000);
        return rv;
    }

    protected static PrescriptionPreItem item(RecyclerView rv, int position) {
        return (PrescriptionPreItem) ((CommBaseRecyclerViewAdapter<?>) rv.getAdapter()).getItem(position);
    }

    /** The row of a prescription in the audit list. */
    protected static View row(RecyclerView rv, String presId) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (presId.equals(item(rv, i).getPresId())) return rv.getLayoutManager().findViewByPosition(i);
        }
        throw new AssertionError(presId + " not listed");
    }

    /** Taps a prescription's row and follows to its detail screen, once that shows the detail. */
    protected RxPreviewDetailActivity openRow(RecyclerView rv, String presId) throws Exception {
        row(rv, presId).performClick();
        return shown((RxPreviewDetailActivity) nextScreen(5000));
    }

    protected RxPreviewDetailActivity shown(RxPreviewDetailActivity detail) {
        waitFor(() -> detail.findViewById(R.id.llChildRoot).getVisibility() == View.VISIBLE, 10000);
        return detail;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A finger drawn down (dy > 0) or up the refresh layout around a list, as the user pulls, once the last refresh is over. */
    protected void pull(RecyclerView rv, float dy) {
        View layout = (View) rv.getParent();
        waitFor(() -> rv.getTranslationY() == 0 && "刷新完成".equals(text(layout, R.id.tvRefreshState)), 5000);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = dy > 0 ? 10f : layout.getHeight() - 10f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A row's countdown is "剩余mm分ss秒", within a few seconds of 15 minutes (the stand-in's timeout) from countTime. */
    protected static void assertCountdown(String shown, String countTime) throws Exception {
        Matcher m = Pattern.compile("剩余(\\d\\d)分(\\d\\d)秒").matcher(shown);
        assertTrue(shown, m.matches());
        long left = Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2));
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(countTime).getTime();
        long expected = 15 * 60 - (System.currentTimeMillis() - start) / 1000;
        assertTrue(shown + " for " + countTime, Math.abs(left - expected) <= 5);
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
