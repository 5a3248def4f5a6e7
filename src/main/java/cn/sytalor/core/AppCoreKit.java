package cn.sytalor.core;

import cn.sytalor.core.base.CoreBaseApp;

/**
 * Process-wide holder of the Application for the core utilities (CoreAppInfoUtil, CoreToastUtil,
 * CoreViewUtil, ...). init(application) must run before any of them is used.
 */
public class AppCoreKit extends CoreBaseApp {

    private static volatile AppCoreKit sInstance;

    public static AppCoreKit getInstance() {
        if (sInstance == null) {
            synchronized (AppCoreKit.class) {
                if (sInstance == null) {
                    sInstance = new AppCoreKit();
                }
            }
        }
        return sInstance;
    }

    private AppCoreKit() {
    }
}
