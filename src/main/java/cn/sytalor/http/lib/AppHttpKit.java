/*
 * Singleton entry point that initialises the core kit and stores the network setup used by the
 * HTTP layer. config passes the network configuration to NetWorkOperationUtil, so it must run
 * before NetWorkOperationUtil.getApi. It also keeps the 401 handler that
 * AbstractNetWorkOperationObserver reads whenever a request fails with that status.
 */
package cn.sytalor.http.lib;

import android.app.Application;

import cn.sytalor.core.AppCoreKit;
import cn.sytalor.core.base.CoreBaseApp;
import cn.sytalor.http.lib.abstracts.AbstractNetWorkOperationConfig;
import cn.sytalor.http.lib.http.NetWorkOperationUtil;
import cn.sytalor.http.lib.interfaces.IHttpUnauthorized;

public class AppHttpKit extends CoreBaseApp {
    /**
     * Volatile so that a thread reading it without the lock in getInstance sees a fully built
     * instance.
     */
    private static volatile AppHttpKit sInstance;

    public static AppHttpKit getInstance() {
        if (sInstance == null) {
            synchronized (AppHttpKit.class) {
                if (sInstance == null) {
                    sInstance = new AppHttpKit();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(Application app) {
        super.init(app);

        AppCoreKit.getInstance().init(app);
    }

    public void config(AbstractNetWorkOperationConfig networkOperationConfig) {
        // Passes null, so this form also clears any 401 handler set by an earlier call.
        config(networkOperationConfig, null);
    }

    public void config(AbstractNetWorkOperationConfig networkOperationConfig, IHttpUnauthorized httpUnauthorized) {
        NetWorkOperationUtil.config(networkOperationConfig);
        this.httpUnauthorized = httpUnauthorized;
    }

    /**
     * Called on HTTP 401 before the failure reaches onResponse; when null, a 401 is reported only
     * through onResponse.
     */
    public IHttpUnauthorized httpUnauthorized;
}
