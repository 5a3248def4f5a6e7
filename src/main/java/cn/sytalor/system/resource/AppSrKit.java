package cn.sytalor.system.resource;

import cn.sytalor.core.base.CoreBaseApp;

/**
 * Holds the Application for the system-resource helpers (notifications, vibration, preferences).
 * init(application) must run before any of them is used.
 */
public class AppSrKit extends CoreBaseApp {

    private static volatile AppSrKit sInstance;

    public static AppSrKit getInstance() {
        if (sInstance == null) {
            synchronized (AppSrKit.class) {
                if (sInstance == null) {
                    sInstance = new AppSrKit();
                }
            }
        }
        return sInstance;
    }

    private AppSrKit() {
    }
}
