package cn.sytalor.core.rx;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Thread switches applied with compose(...).
 */
public class RxScheduler {

    /**
     * Subscribes (does the work) on the io scheduler and delivers the results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> ioMainScheduler() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Works and delivers on the io scheduler, for callers that touch no views.
     */
    public static <T> ObservableTransformer<T, T> ioIoScheduler() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }
}
