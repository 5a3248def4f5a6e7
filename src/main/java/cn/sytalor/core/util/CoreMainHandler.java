package cn.sytalor.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, for posting work to the UI thread from any thread.
 */
public class CoreMainHandler extends Handler {

    private static volatile CoreMainHandler sInstance;

    public static CoreMainHandler getInstance() {
        if (sInstance == null) {
            synchronized (CoreMainHandler.class) {
                if (sInstance == null) {
                    sInstance = new CoreMainHandler();
                }
            }
        }
        return sInstance;
    }

    private CoreMainHandler() {
        super(Looper.getMainLooper());
    }
}
