/*
 * Tests NDLUtil's resumable download against the test backend. Before each test, a callback is
 * registered that records progress, failure and success events for one key. The full APK is
 * fetched directly, and its first half is written to a cache file with a paused database record
 * pointing at it. Each test then starts downloads through NDLUtil and checks the recorded events
 * and the final file bytes. The callback is unregistered after each test.
 */
package cn.cyritix.wzh.httpudkit.dl.download.impl;

import cn.cyritix.wzh.httpudkit.db.UDDBHelper;
import cn.cyritix.wzh.httpudkit.db.entity.DLDBEntity;
import cn.cyritix.wzh.httpudkit.dl.download.bean.DLBean;
import cn.sytalor.pharmacist.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NDLUtilTest extends AppTestBase {
    /**
     * Each test instance gets a fresh key from nanoTime, so the events and the database record
     * belong to this test only.
     */
    private final String key = "dl-" + System.nanoTime();
    /**
     * A thread-safe list, because the test thread reads it while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final NDLCallback callback = new NDLCallback() {
        @Override
        public void start(DLBean bean) {
        }

        @Override
        public void running(DLBean bean, int progress) {
            // Progress values go in as numbers, so the first event of a download is its first
            // progress report.
            if (key.equals(bean.getUniqueKey())) events.add(String.valueOf(progress));
        }

        @Override
        public void failure(DLBean bean) {
            if (key.equals(bean.getUniqueKey())) events.add("failure");
        }

        @Override
        public void success(DLBean bean) {
            if (key.equals(bean.getUniqueKey())) events.add("success");
        }
    };
    private File file;
    private byte[] apk;

    /** The stand-in's APK, and half of it saved under a paused record, as an interrupted download leaves it. */
    @Before
    public void pausedHalf() throws Exception {
        NDLUtil.getUtil().register(callback);
        apk = read(apkUrl());
        file = new File(app.getCacheDir(), key + ".apk");
        // Writes half the bytes, for example 1000 of a 2000-byte APK, and the record below gets
        // currentSize 1000 and totalSize 2000 to match.
        Files.write(file.toPath(), Arrays.copyOf(apk, apk.length / 2));
        DLDBEntity entity = new DLDBEntity();
        entity.setUniqueKey(key);
        entity.setSaveFile(file.getPath());
        entity.setCurrentSize(apk.length / 2);
        entity.setTotalSize(apk.length);
        entity.setDlStatus(DLDBEntity.STATUS_PAUSE);
        UDDBHelper.getHelper().saveEntity(entity);
    }

    @After
    public void unregister() {
        NDLUtil.getUtil().unregister(callback);
    }

    /** The paused download resumes by Range from its saved size into the server's bytes; once finished, it is not fetched again. */
    @Test
    public void pausedDownloadResumesAndFinishedOneIsSkipped() throws Exception {
        download(apkUrl());
        // A first progress above 40 shows that the download went on from the saved half rather
        // than from zero.
        assertTrue(events.toString(), Integer.parseInt(events.get(0)) > 40);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        events.clear();
        // A second download of the finished file must report success alone, with no progress
        // events.
        download(apkUrl());
        assertEquals(Collections.singletonList("success"), events);
    }

    /** A refused download (404) fails and marks its record failed, so the next one starts again from byte 0. */
    @Test
    public void refusedDownloadFailsAndNextStartsOver() throws Exception {
        // Uses a file name the backend does not serve, under the same key and save path, so the
        // paused record is the one that gets marked.
        NDLUtil.getUtil().download(new DLBean(key, backend.getBaseUrl() + "/download/none.apk", file.getParent(), file.getName()));
        // Gives waitFor a limit of 30000 and stops as soon as a failure is recorded.
        waitFor(() -> events.contains("failure"), 30000);
        assertEquals(Collections.singletonList("failure"), events);
        assertEquals(DLDBEntity.STATUS_FAILURE, UDDBHelper.getHelper().getEntity(key).getDlStatus());
        events.clear();
        download(apkUrl());
        // After the failure, the download starts over, so its first progress is below 40.
        assertTrue(events.toString(), Integer.parseInt(events.get(0)) < 40);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    private void download(String url) {
        NDLUtil.getUtil().download(new DLBean(key, url, file.getParent(), file.getName()));
        waitFor(() -> events.contains("success") || events.contains("failure"), 30000);
        // The last event must be success, so a failure or a timeout fails the test here.
        assertEquals("success", events.get(events.size() - 1));
    }

    private String apkUrl() {
        return backend.getBaseUrl() + "/download/pharmacist-1.1.0.apk";
    }

    /**
     * Reads all the bytes at the URL in 8 KB chunks. These are the content the downloaded file is
     * expected to match.
     */
    private static byte[] read(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
