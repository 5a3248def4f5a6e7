/*
 * Downloads beans of one class on a fixed set of three background threads, with one worker per
 * bean class kept in a static map. Each thread polls the shared pending queue and runs a
 * DLRunnable on the bean. The runnable builds an HTTP request, resuming from the stored size when
 * the database entry is paused. It hands the response to DLSaveImpl and reports the outcome to the
 * center for the same class. Pause, and cancel of a bean that is no longer queued, are sent as
 * DLEvent posts keyed by the bean's unique key. stop flags the threads, reports queued beans as
 * paused and drops this worker from the map.
 */
package cn.cyritix.wzh.httpudkit.dl.download.impl;

import android.text.TextUtils;
import android.util.Log;

import cn.cyritix.wzh.httpudkit.db.UDDBHelper;
import cn.cyritix.wzh.httpudkit.db.entity.DLDBEntity;
import cn.cyritix.wzh.httpudkit.dl.download.bean.DLBean;
import cn.cyritix.wzh.httpudkit.dl.download.contracts.IDLCenter;
import cn.cyritix.wzh.httpudkit.dl.download.contracts.IDLWorker;
import cn.cyritix.wzh.httpudkit.dl.download.enums.SaveFileStatus;
import cn.cyritix.wzh.httpudkit.dl.download.event.DLEvent;
import cn.cyritix.wzh.httpudkit.factory.OkHttpClientProvider;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

class NDLWorker<D extends DLBean> implements IDLWorker<D> {

    private static final String TAG = "NDLWorker";
    /**
     * Key for CONTAINER, and the class passed to NDLCenter and DLSaveImpl so the center and saver
     * match this worker's bean type.
     */
    private Class<D> mClassType;
    /**
     * Pending beans. The queue also serves as the monitor that threads wait on and that cancel and
     * stop lock while they change it.
     */
    private final ConcurrentLinkedQueue<D> mDLBeans;
    /**
     * Beans that a thread is downloading right now, so stop can post pause events for them.
     */
    private final ConcurrentLinkedQueue<D> mWorkingBeans;
    private Thread[] threads;
    private static final int MAX_COUNT = 3;

    /**
     * One worker per bean class. It is read and written only under the NDLWorker.class lock, which
     * getWorker holds as a static synchronized method.
     */
    private static final HashMap<Class<? extends DLBean>, NDLWorker<? extends DLBean>> CONTAINER = new HashMap<Class<? extends DLBean>, NDLWorker<? extends DLBean>>();

    private NDLWorker(Class<D> classType) {
        mDLBeans = new ConcurrentLinkedQueue<>();
        mWorkingBeans = new ConcurrentLinkedQueue<>();
        threads = new Thread[MAX_COUNT];
        // Threads start polling at once, but the queue stays empty until this worker is returned,
        // so at first they only wait.
        initThreadPool();
        mClassType = classType;

    }

    /**
     * Returns the cached worker for the class, or creates, stores and returns one when the entry
     * is missing or maps to null.
     */
    static synchronized <D extends DLBean> NDLWorker<D> getWorker(Class<D> classType) {
        NDLWorker<D> worker;
        if (CONTAINER.containsKey(classType)) {
            worker = (NDLWorker<D>) CONTAINER.get(classType);
            if (worker == null) {
                worker = new NDLWorker<>(classType);
                CONTAINER.put(classType, worker);
            }
        } else {
            worker = new NDLWorker<>(classType);
            CONTAINER.put(classType, worker);
        }
        return worker;

    }

    private void initThreadPool() {
        for (int i = 0; i < MAX_COUNT; i++) {
            DLThread thread = new DLThread();
            thread.start();
            threads[i] = thread;
        }
    }

    @Deprecated
    @Override
    public synchronized void download(D dl) {
        // The equals check keeps a bean that is already pending from being queued twice.
        if (!mDLBeans.contains(dl)) {
            mDLBeans.add(dl);
        }
    }

    @Override
    public void pause(String uniqueKey) {
        DLEvent dlEvent = new DLEvent();
        dlEvent.setUniqueKey(uniqueKey);
        dlEvent.setState(DLEvent.STATE_PAUSE);
        EventBus.getDefault().post(dlEvent);
    }

    @Override
    public synchronized void start(final D bean) {
    }

    @Override
    public synchronized void cancel(D bean) {
        // A bean still pending is removed and reported cancelled directly. Otherwise it is taken
        // to be running, and a cancel event is posted for it.
        boolean removedFromQueue = false;
        synchronized (mDLBeans) {
            if (mDLBeans.contains(bean)) {
                removedFromQueue = true;
                mDLBeans.remove(bean);
                getCenter().onCancel(bean);
            }
            if (!removedFromQueue) {
                DLEvent dlEvent = new DLEvent();
                dlEvent.setUniqueKey(bean.getUniqueKey());
                dlEvent.setState(DLEvent.STATE_CANCEL);
                EventBus.getDefault().post(dlEvent);
            }
        }
    }

    @Override
    public void stop() {
        // Holding the queue lock keeps threads from polling while the flags are set and the queue
        // is drained.
        synchronized (mDLBeans) {
            for (Thread thread : threads) {
                ((DLThread) thread).isCancel = true;
            }
            // Pending beans never started, so they are reported paused to the center before the
            // queue is cleared.
            for (D bean : mDLBeans) {
                getCenter().onPause(bean);
            }
            mDLBeans.clear();
            threads = null;
            // With the entry gone, the next getWorker call builds a new worker with new threads.
            // The map is changed under getWorker's lock.
            synchronized (NDLWorker.class) {
                CONTAINER.remove(mClassType);
            }
        }
        synchronized (mWorkingBeans) {
            // Running downloads are not interrupted: they get pause events, and each thread exits
            // once its current runnable returns and the loop sees isCancel.
            for (D bean : mWorkingBeans) {
                DLEvent dlEvent = new DLEvent();
                dlEvent.setUniqueKey(bean.getUniqueKey());
                dlEvent.setState(DLEvent.STATE_PAUSE);
                EventBus.getDefault().post(dlEvent);
            }
        }


    }

    private IDLCenter<D> getCenter() {
        return NDLCenter.getCenter(mClassType);
    }

    private DLRunnable getRunnable(D bean) {
        return new DLRunnable(bean);
    }

    private class DLThread extends Thread {
        /**
         * Set by stop, and checked at the top of the loop and again after a bean is polled.
         */
        private boolean isCancel = false;

        @Override
        public void run() {
            super.run();
            while (!isCancel) {
                D bean = null;
                synchronized (mDLBeans) {
                    if (!mDLBeans.isEmpty()) {
                        bean = mDLBeans.poll();
                    } else {
                        try {
                            // The wait times out after 50 ms, so the loop rechecks isCancel and
                            // the queue without needing a notify.
                            mDLBeans.wait(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // The bean is tracked in mWorkingBeans for the whole synchronous download on this
                // thread and removed when run returns.
                if (bean != null && !isCancel) {
                    mWorkingBeans.add(bean);
                    getRunnable(bean).run();
                    mWorkingBeans.remove(bean);
                } else if (isCancel && bean != null) {
                    getCenter().onCancel(bean);
                }
            }

        }
    }


    private class DLRunnable implements Runnable {
        private D mBean;
        private DLSaveImpl<D> mSaveImpl;

        private DLRunnable(D bean) {
            mBean = bean;

        }

        @Override
        public void run() {
            try {
                getCenter().onStart(mBean);
                OkHttpClient client = OkHttpClientProvider.getDownloadClient();

                // The stored entry for the unique key decides whether to skip, restart or resume.
                DLDBEntity entity = UDDBHelper.getHelper().getEntity(mBean.getUniqueKey());
                Request.Builder builder = new Request.Builder();
                if (entity != null) {
                    // A finished entry whose file still exists completes at once with no request.
                    if (entity.getDlStatus() == DLDBEntity.STATUS_FINISH) {
                        //如果下载完成，判断文件是否存在
                        if (new File(entity.getSaveFile()).exists()) {
                            getCenter().onFinish(mBean);
                            return;
                        } else {
                            //文件不存在开始重新断点续传
                            entity.setCurrentSize(0);
                            entity.setDlStatus(DLDBEntity.STATUS_WAIT);
                        }
                    } else if (entity.getDlStatus() == DLDBEntity.STATUS_PAUSE) {
                        // Resumes from the saved size: a current size of 1024 sends bytes=1024-.
                        builder.addHeader("RANGE", "bytes=" + entity.getCurrentSize() + "-");
                    } else {
                        // For any other status the download is treated as new, and save receives a
                        // null entry.
                        entity = null;
                    }
                }


                Call call = client.newCall(builder.url(mBean.getDlUrl()).build());
                Response response = call.execute();
                Headers headers = response.headers();
                // Range support is recorded as true only when the response has a non-empty
                // Accept-Ranges header.
                mBean.setRange(!TextUtils.isEmpty(headers.get("Accept-Ranges")));
                mSaveImpl = DLSaveImpl.newImpl(mClassType);
                int respCode = response.code();
                Log.i("WTF", "respCode = " + respCode);
                // 206 is a partial (resumed) body and 200 a full one. Any other code marks the
                // entry failed in the database and in the center.
                if (respCode == 206 || respCode == 200) {
                    SaveFileStatus status = mSaveImpl.save(response, mBean, entity);
                    // Maps the saver's result to the matching center call. Any value not listed is
                    // ignored.
                    switch (status) {
                        case SUCCESS:
                            getCenter().onFinish(mBean);
                            break;
                        case FAILURE:
                            getCenter().onFailure(mBean);
                            break;
                        case CANCEL:
                            getCenter().cancel(mBean);
                            break;
                        case PAUSE:
                            getCenter().onPause(mBean);
                            break;
                        default:
                            break;
                    }

                } else {
                    UDDBHelper.getHelper().updateDLStatus(mBean.getUniqueKey(), DLDBEntity.STATUS_FAILURE);
                    getCenter().onFailure(mBean);
                }

            } catch (Exception e) {
                // Any exception, including an IOException from execute, marks the entry failed and
                // reports failure.
                e.printStackTrace();
                UDDBHelper.getHelper().updateDLStatus(mBean.getUniqueKey(), DLDBEntity.STATUS_FAILURE);
                getCenter().onFailure(mBean);
            }

        }


    }


}
