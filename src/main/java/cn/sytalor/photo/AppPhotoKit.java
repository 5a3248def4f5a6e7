/*
 * Lazily created, process-wide entry point for the photo module, built with double-checked
 * locking; init hands the Application on to the core kit.
 */
package cn.sytalor.photo;

import android.app.Application;

import cn.sytalor.core.AppCoreKit;

public class AppPhotoKit {

    private static AppPhotoKit sInstance;

    public static AppPhotoKit getInstance() {
        if (sInstance == null) {
            synchronized (AppPhotoKit.class) {
                if (sInstance == null)
                    sInstance = new AppPhotoKit();
            }
        }
        return sInstance;
    }

    /**
     * Passes the Application on to AppCoreKit's own initialisation.
     */
    public void init(Application application) {
        AppCoreKit.getInstance().init(application);
    }

}
