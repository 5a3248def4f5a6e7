package com.sytalor.common.helper;

import android.os.Handler;
import android.os.Looper;

import com.sytalor.common.interfaces.CommIDelayActive;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Runs an action once a number of seconds has passed.
 */
public class CommDelayDoHelper {

    private CommDelayDoHelper() {
    }

    /**
     * Runs the action on the UI (main) thread after the given number of seconds.
     */
    public static void delayWithUIThread(int seconds, final CommIDelayActive active) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                active.doSomething();
            }
        }, TimeUnit.SECONDS.toMillis(seconds));
    }

    /**
     * Runs the action after the given number of seconds on a background (computation) thread,
     * not on the UI thread.
     */
    public static void delayDoSomething(int seconds, final CommIDelayActive active) {
        Observable.timer(seconds, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                active.doSomething();
            }
        });
    }
}
