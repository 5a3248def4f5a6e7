/*
 * Application entry point that initialises the app's shared libraries when the process starts.
 * onCreate installs XmppOperatorImpl as the account operator, then initialises the basic library,
 * preferences and the core, common, resource, HTTP and photo kits with the application context. It
 * wires HTTP unauthorized responses to AccountUtil.tokenInvalid, starts activity tracking, and
 * finally sets up the JS bridge and the widget kit.
 */
package cn.sytalor.pharmacist

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cn.sytalor.core.AppCoreKit
import cn.sytalor.http.lib.AppHttpKit
import cn.sytalor.http.lib.interfaces.IHttpUnauthorized
import cn.sytalor.jbridge.AppJsBridgeKit
import cn.sytalor.jbridge.manager.JbProviderMethod2JsManager
import cn.sytalor.pharmacist.impl.XmppOperatorImpl
import cn.sytalor.photo.AppPhotoKit
import cn.sytalor.south.wind.lib.basic.BasicLibApp
import cn.sytalor.south.wind.lib.basic.http.configs.NetWorkOperationConfig
import cn.sytalor.south.wind.lib.basic.hybrid.HybridMethodProvider
import cn.sytalor.south.wind.lib.basic.util.AccountUtil
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil
import cn.sytalor.system.resource.AppSrKit
import cn.sytalor.widget.AppWidgetKit
import com.sytalor.common.AppCommKit
import com.sytalor.common.manager.CommActivityManager

class PharmacistApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        AccountUtil.initOperator(XmppOperatorImpl())
        BasicLibApp.init(this)
        SharedPreferenceUtil.initPreference(this)
        AppCoreKit.getInstance().init(this)
        AppCommKit.getInstance().init(this)
        AppSrKit.getInstance().init(this)
        AppHttpKit.getInstance().init(this)
        AppPhotoKit.getInstance().init(this)
        // Runs after AppHttpKit.init and gives HTTP its network configuration plus an unauthorized
        // handler that calls AccountUtil.tokenInvalid.
        AppHttpKit.getInstance().config(
                NetWorkOperationConfig(),
                IHttpUnauthorized { AccountUtil.tokenInvalid() })
        /*启动Activity生命周期管理*/
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Each created activity is added to CommActivityManager; the other callbacks are
            // empty, so nothing is removed here when an activity is destroyed.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                CommActivityManager.getInstance().addActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

        })
        AppJsBridgeKit.init(this)
        // The JS bridge is initialised first, then a HybridMethodProvider is bound to its method
        // manager.
        JbProviderMethod2JsManager.getInstance().bind(HybridMethodProvider())
        AppWidgetKit.getInstance().init(this)
    }
}
