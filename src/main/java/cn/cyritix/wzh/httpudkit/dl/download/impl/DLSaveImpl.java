/*
 * Streams one HTTP response body into the download's file, either appending after the bytes a
 * paused record says were saved or rewriting from byte 0. The record is written as running before
 * any byte is read, then updated once per whole percent, and finally marked finished, paused,
 * failed or deleted. save registers the instance on EventBus for the length of the write, so a
 * DLEvent with the same key sets a flag that the copy loop checks after each read.
 */
package cn.cyritix.wzh.httpudkit.dl.download.impl;

import cn.cyritix.wzh.httpudkit.db.UDDBHelper;
import cn.cyritix.wzh.httpudkit.db.entity.DLDBEntity;
import cn.cyritix.wzh.httpudkit.dl.download.bean.DLBean;
import cn.cyritix.wzh.httpudkit.dl.download.enums.SaveFileStatus;
import cn.cyritix.wzh.httpudkit.dl.download.event.DLEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Writes one download's response body to saveRootPath/fileName, keeping its record in UDDBHelper
 * up to date so it can resume, and reporting the percentage to NDLUtil. While it writes it listens
 * for DLEvent: state 1 cancels, state 2 pauses.
 */
public class DLSaveImpl<D extends DLBean> {

    /**
     * Bytes read from the body per loop pass, so the stop flag is checked at most every 8 KiB.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Set by save before registering; onDLEvent ignores events until then and events for other
     * keys.
     */
    private String mUniqueKey;
    /**
     * 0 while running, else the state of the DLEvent that asked it to stop.
     */
    private volatile int mStopState = 0;

    /**
     * Each download gets its own instance, so its key and stop state are never shared.
     */
    static <D extends DLBean> DLSaveImpl<D> newImpl(Class<D> classType) {
        return new DLSaveImpl<>();
    }

    private DLSaveImpl() {
    }

    @Subscribe
    public void onDLEvent(DLEvent event) {
        if (mUniqueKey != null && mUniqueKey.equals(event.getUniqueKey())) {
            mStopState = event.getState();
        }
    }

    /**
     * @param response a 206 answer to a range request, or a 200 with the whole file
     * @param entity   the saved record; with a 206 the body is appended at its current size, else
     *                 the file is written from the start
     */
    SaveFileStatus save(Response response, D bean, DLDBEntity entity) {
        mUniqueKey = bean.getUniqueKey();
        // Registered only after mUniqueKey is set, so an event delivered at once can already
        // match.
        EventBus.getDefault().register(this);
        try {
            return write(response, bean, entity);
        } finally {
            // Runs even if write throws, so the subscriber and the connection are always released.
            EventBus.getDefault().unregister(this);
            response.close();
        }
    }

    private SaveFileStatus write(Response response, D bean, DLDBEntity entity) {
        UDDBHelper helper = UDDBHelper.getHelper();
        File dir = new File(bean.getSaveRootPath());
        dir.mkdirs();
        File file = new File(dir, bean.getFileName());

        // Appending needs both a 206 and a saved record; a 200 carries the whole file even if a
        // range was asked for, so it starts over.
        boolean resume = response.code() == 206 && entity != null;
        long current = resume ? entity.getCurrentSize() : 0;
        ResponseBody body = response.body();
        long length = body == null ? -1 : body.contentLength();
        // contentLength is -1 when unknown; otherwise the total is what was saved plus what
        // remains, e.g. 300 saved and 700 sent gives 1000.
        long total = length < 0 ? -1 : current + length;

        if (!resume) {
            entity = new DLDBEntity();
            entity.setUniqueKey(bean.getUniqueKey());
        }
        entity.setDlUrl(bean.getDlUrl());
        entity.setSaveFile(file.getAbsolutePath());
        entity.setCurrentSize(current);
        entity.setTotalSize(total);
        entity.setDlStatus(DLDBEntity.STATUS_RUNNING);
        // The record is marked running before any byte is read, so an abrupt stop leaves it with
        // the starting size.
        helper.saveEntity(entity);
        bean.setTotalSize(total);
        bean.setCurrentDLSize(current);

        if (body == null) {
            helper.updateDLStatus(bean.getUniqueKey(), DLDBEntity.STATUS_FAILURE);
            return SaveFileStatus.FAILURE;
        }

        // Starting from the saved share, e.g. 300 of 1000 is 30, so resuming does not repeat 30;
        // -1 when the total is unknown.
        int lastProgress = total > 0 ? (int) (current * 100 / total) : -1;
        RandomAccessFile raf = null;
        InputStream in = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            if (!resume) {
                // Cuts an older file to zero so no stale bytes stay past the end of the new one.
                raf.setLength(0);
            }
            raf.seek(current);
            in = body.byteStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // The stop flag is checked after each read and before writing, so the chunk just read
            // is dropped and current counts only bytes on disk.
            while ((len = in.read(buffer)) != -1) {
                if (mStopState == DLEvent.STATE_CANCEL) {
                    closeQuietly(raf);
                    raf = null;
                    // The file and the record both go, so a later download of the key starts from
                    // byte 0.
                    file.delete();
                    helper.deleteEntity(bean.getUniqueKey());
                    return SaveFileStatus.CANCEL;
                }
                if (mStopState == DLEvent.STATE_PAUSE) {
                    // Saves the exact written size, which the next 206 resume seeks to.
                    helper.updateCurrentSize(bean.getUniqueKey(), current);
                    helper.updateDLStatus(bean.getUniqueKey(), DLDBEntity.STATUS_PAUSE);
                    return SaveFileStatus.PAUSE;
                }
                raf.write(buffer, 0, len);
                current += len;
                bean.setCurrentDLSize(current);
                if (total > 0) {
                    // E.g. 310 of 1000 gives 31; the database write and the callback happen only
                    // when this whole percent changes.
                    int progress = (int) (current * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        helper.updateCurrentSize(bean.getUniqueKey(), current);
                        NDLUtil.getUtil().notifyRunning(bean, progress);
                    }
                }
            }
            // A body that ended short goes to the catch, which keeps the bytes for a resume.
            if (total > 0 && current < total) {
                throw new IOException("connection closed at " + current + " of " + total + " bytes");
            }
            entity.setCurrentSize(current);
            // The finished size is what was written, which also fills in a total that was unknown.
            entity.setTotalSize(current);
            entity.setDlStatus(DLDBEntity.STATUS_FINISH);
            helper.saveEntity(entity);
            bean.setTotalSize(current);
            // With an unknown total lastProgress is still -1, so callbacks get a single 100 here.
            if (lastProgress != 100) {
                NDLUtil.getUtil().notifyRunning(bean, 100);
            }
            return SaveFileStatus.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            // What was written stays; with byte ranges the next download of the key resumes there.
            helper.updateCurrentSize(bean.getUniqueKey(), current);
            // With byte ranges the record is left paused so the next download resumes; without, it
            // is failed.
            helper.updateDLStatus(bean.getUniqueKey(), bean.isRange() ? DLDBEntity.STATUS_PAUSE : DLDBEntity.STATUS_FAILURE);
            return SaveFileStatus.FAILURE;
        } finally {
            closeQuietly(in);
            closeQuietly(raf);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
