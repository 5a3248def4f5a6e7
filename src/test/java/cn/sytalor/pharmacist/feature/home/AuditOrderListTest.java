package cn.sytalor.pharmacist.feature.home;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.south.wind.lib.basic.util.NewOrderNotifier;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AuditOrderListTest extends HomeTestBase {

    /**
     * Home tab 0 lists the prescriptions waiting for audit, newest first, each with patient, phone,
     * complaint, time and countdown; a pull brings the server's changes (another pharmacist's
     * reject). The list is one page: a pull up loads nothing more (getPrescriptions has no paging,
     * so a "next page" would repeat every row).
     */
    @Test
    public void listsWaitingPrescriptionsAndPullRefreshes() throws Exception {
        RecyclerView rv = auditList(openMain(), 5);
        View first = rv.getChildAt(0);
        assertEquals("王建国", text(first, R.id.tvPatientName));
        assertEquals("13900000001", text(first, R.id.tvPhoneNum));
        assertEquals("头晕两周，血压偏高", text(first, R.id.tvDiagnose));
        assertEquals(item(rv, 0).getCreateTime(), text(first, R.id.tvOrderCreateData));
        assertEquals("未完善", text(row(rv, "RX1003"), R.id.tvPhoneNum));
        waitFor(() -> text(first, R.id.tvCountTime).startsWith("剩余"), 10000);

        backend.auditAs("10002", "RX1004", 1, "与现用药物存在相互作用");
        pull(rv, 400);
        waitFor(() -> rv.getAdapter().getItemCount() == 4, 10000);

        pull(rv, -400);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) screens.step();
        assertEquals(4, rv.getAdapter().getItemCount());
        assertFalse(ShadowToast.showedToast("暂无更多数据"));
    }

    /**
     * Each countdown runs in server time for 15 minutes (the server's timeOut in seconds) from the
     * row's countTime, the last audit step (RX1003 was first-audited 6 of its 14 minutes ago);
     * an overdue row shows "超时"; the clock ticks.
     */
    @Test
    public void countdownRunsFromCountTimeAndShowsOverdue() throws Exception {
        RecyclerView rv = auditList(openMain(), 5);
        String[] ids = {"RX1001", "RX1004", "RX1002", "RX1003"};
        waitFor(() -> Arrays.stream(ids).allMatch(id -> text(row(rv, id), R.id.tvCountTime).startsWith("剩余")), 10000);
        for (int i = 0; i < 5; i++) {
            String shown = text(row(rv, item(rv, i).getPresId()), R.id.tvCountTime);
            if ("RX1008".equals(item(rv, i).getPresId())) {
                assertEquals("超时", shown);
            } else {
                assertCountdown(shown, item(rv, i).getCountTime());
            }
        }
        String before = text(row(rv, "RX1001"), R.id.tvCountTime);
        waitFor(() -> !before.equals(text(row(rv, "RX1001"), R.id.tvCountTime)) && text(row(rv, "RX1001"), R.id.tvCountTime).startsWith("剩余"), 5000);
    }

    /**
     * A row whose countdown runs out leaves the list, also after a refresh has moved it up (the
     * stand-in times out RX1002, 9 minutes old, a few seconds after the list has been refreshed
     * without the newest row, rejected meanwhile).
     */
    @Test
    public void expiredRowLeavesTheList() throws Exception {
        reseed(seed -> seed.addProperty("auditTimeoutSeconds", 9 * 60 + 30));
        String newest = backend.newPrescription("RX1001");
        RecyclerView rv = auditList(openMain(), 6);
        backend.auditAs("10001", newest, 1, "诊断与用药不符");
        pull(rv, 400);
        waitFor(() -> rv.getAdapter().getItemCount() == 5 && rv.getChildCount() == 5, 10000);
        assertEquals("RX1002", item(rv, 2).getPresId());
        waitFor(() -> rv.getAdapter().getItemCount() == 4, 40000);
        waitFor(() -> rv.getChildCount() == 4, 5000);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) ids.add(item(rv, i).getPresId());
        assertEquals(Arrays.asList("RX1001", "RX1004", "RX1003", "RX1008"), ids);
    }

    /**
     * While HINT_MODE (fetched on opening the main screen) is "1" and the list has rows, the new-order
     * sound plays every 10 s after the list loaded; any other value stops it.
     */
    @Test
    public void hintSoundRepeatsOnlyWhileHintModeIsOne() throws Exception {
        TestScheduler ticks = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> ticks);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Field kept = NewOrderNotifier.class.getDeclaredField("mMediaPlayer");
        kept.setAccessible(true);
        kept.set(null, null);  // the notifier keeps its player for the life of the process
        try {
            MainActivity main = openMain();
            auditList(main, 5);
            waitFor(() -> "1".equals(SharedPreferenceUtil.getString("HINT_MODE")), 10000);
            waitFor(() -> {
                ticks.advanceTimeBy(1, TimeUnit.SECONDS);
                return players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
            }, 10000);
            ShadowMediaPlayer sound = players.get(0);
            assertEquals(cn.sytalor.res.common.R.raw.new_order, sound.getSourceResId());

            sound.invokeCompletionListener();
            ticks.advanceTimeBy(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());

            sound.invokeCompletionListener();
            SharedPreferenceUtil.putString("HINT_MODE", "0");
            ticks.advanceTimeBy(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, sound.getState());
            assertEquals(1, players.size());
        } finally {
            RxJavaPlugins.reset();
            kept.set(null, null);
        }
    }
}
