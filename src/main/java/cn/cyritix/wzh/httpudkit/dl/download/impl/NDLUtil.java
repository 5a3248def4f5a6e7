package cn.cyritix.wzh.httpudkit.dl.download.impl;

import android.os.Handler;
import android.os.Looper;

import cn.cyritix.wzh.httpudkit.dl.download.bean.DLBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the download kit: queues downloads on the worker of their bean class and passes
 * their progress to the registered callbacks, on the main thread.
 */
public class NDLUtil {

    private static volatile NDLUtil sUtil;

    /**
     * Copy-on-write, so a callback may unregister itself while being called.
     */
    private final List<NDLCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static NDLUtil getUtil() {
        if (sUtil == null) {
            synchronized (NDLUtil.class) {
                if (sUtil == null) {
                    sUtil = new NDLUtil();
                }
            }
        }
        return sUtil;
    }

    private NDLUtil() {
    }

    /**
     * A callback registered twice is still called once.
     */
    public void register(NDLCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregister(NDLCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Queues the download. A saved record of the same key that is paused resumes from its size,
     * one that finished with its file present finishes at once.
     */
    @SuppressWarnings("unchecked")
    public <D extends DLBean> void download(D bean) {
        NDLWorker.getWorker((Class<D>) bean.getClass()).download(bean);
    }

    void notifyStart(final DLBean bean) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NDLCallback callback : mCallbacks) {
                    callback.start(bean);
                }
            }
        });
    }

    void notifyRunning(final DLBean bean, final int progress) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NDLCallback callback : mCallbacks) {
                    callback.running(bean, progress);
                }
            }
        });
    }

    void notifyFailure(final DLBean bean) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NDLCallback callback : mCallbacks) {
                    callback.failure(bean);
                }
            }
        });
    }

    void notifySuccess(final DLBean bean) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NDLCallback callback : mCallbacks) {
                    callback.success(bean);
                }
            }
        });
    }
}
