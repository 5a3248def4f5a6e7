/*
 * Tests AppVersionUpdateUtil's version check. In the first test the check run by the main screen
 * offers an update, and the confirmed dialog downloads the back end's APK and starts an install
 * intent through a FileProvider. The second test calls versionCheck directly. It shows that a
 * failed check is retried after a delay, and that an offer not newer than the installed version
 * gives success but no dialog. That test swaps RxJava's computation scheduler for a TestScheduler,
 * so the delay passes only when the test advances it, and the finally block restores the
 * scheduler.
 */
package cn.sytalor.pharmacist.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sytalor.core.rx.RxLifeManager;
import cn.sytalor.http.lib.http.NetWorkOperationUtil;
import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.pharmacist.http.resp.VersionCheckData;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AppVersionUpdateUtilTest extends AppTestBase {

    /** The main screen's check finds 1.1.0 (app 1.0.0): the dialog's download runs to 100% and the installer gets the stand-in's APK. */
    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        loginAs("yaoshi01", "123456");
        open(MainActivity.class);
        // The dialog only appears after the check answers, hence the long wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.tvUpdateInfo).contains("处方二审提醒更及时"));
        dialog.findViewById(R.id.tvConfrimUpdate).performClick();

        // screens.step() would take the installer's intent: follow the main looper here instead.
        Intent install = null;
        // Polls for up to 60 s, idling the main looper each round so download progress and the
        // completion callback run; any started activity that is not ACTION_VIEW is dropped.
        for (long end = System.currentTimeMillis() + 60000; install == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }
        if (install == null) fail("no install intent");
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The progress shows 100% by the time the installer is started.
        assertEquals("100%", text(dialog, R.id.tvProgress));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pbProgress)).getProgress());
        // The APK URI comes from the app's own FileProvider authority and carries a read grant, so
        // the installer can open it.
        assertEquals(app.getPackageName() + ".versionupdate.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider shares the app's external Download/ dir (res/xml/version_update_file_paths.xml).
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install.getData().getLastPathSegment());
        // The downloaded file must match, byte for byte, what the back end serves at that path.
        assertArrayEquals(read(new URL(backend.getBaseUrl() + "/download/pharmacist-1.1.0.apk").openStream()),
                read(new FileInputStream(apk)));
    }

    /**
     * A check that gets no answer, or brings no version record, is retried after 10 s; an offer that
     * is not newer shows no dialog, version names compared by number (1.9.0 is older than 1.10.0).
     */
    @Test
    public void failedCheckRetriesAndSameVersionShowsNoDialog() throws Exception {
        loginAs("yaoshi01", "123456");
        // A bare Activity, so no screen of the app starts its own check alongside this one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler delay, including the retry wait, now runs on clock and
        // advances only through advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            String server = SharedPreferenceUtil.getString("SERVER_HTTP");
            try (ServerSocket socket = new ServerSocket(0)) {
                SharedPreferenceUtil.putString("SERVER_HTTP", "http://127.0.0.1:" + socket.getLocalPort());
            }
            // Clears cached Retrofit instances so the next request is built with the new base URL.
            NetWorkOperationUtil.clearRetrofitCache();
            // The back end will answer with no version record.
            backend.offerVersion(null, null);
            List<String> results = new CopyOnWriteArrayList<>();
            List<VersionCheckData> offers = new CopyOnWriteArrayList<>();
            // The callback records success and retry message as one string, for example
            // "false/检查更新失败", and keeps any data. retry returns true, so each failure schedules
            // another check.
            AppVersionUpdateUtil.versionCheck(new WeakReference<>(activity), new RxLifeManager(), new AppVersionUpdateUtil.NCallback() {
                @Override
                public void callback(boolean success, String retryMessage, VersionCheckData data) {
                    results.add(success + "/" + retryMessage);
                    if (data != null) offers.add(data);
                }

                @Override
                public boolean retry() {
                    return true;
                }
            });
            // The first check fails because nothing listens on the port.
            waitFor(() -> results.size() == 1, 10000);
            assertEquals("false/检查更新失败", results.get(0));
            SharedPreferenceUtil.putString("SERVER_HTTP", server);
            NetWorkOperationUtil.clearRetrofitCache();
            // After the real URL is restored, advancing 10 s runs the retry; it reaches the back
            // end but finds no record, so it fails with the same message.
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            waitFor(() -> results.size() == 2, 10000);
            assertEquals("false/检查更新失败", results.get(1));
            screens.step();  // the check's onComplete, which lets the next check run
            // Installed 1.10.0 against offered 1.9.0: compared by number, 10 beats 9, although as
            // plain strings "1.9.0" sorts after "1.10.0".
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
            backend.offerVersion("1.9.0", "1.9.0");
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            waitFor(() -> results.size() == 3, 10000);
            // The third check succeeds with no retry message, and no dialog is shown.
            assertEquals("true/null", results.get(2));
            assertFalse(offers.get(0).needForceUpdate());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Copies in 8 KB chunks until read returns a non-positive count, then closes the stream.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
