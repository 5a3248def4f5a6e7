/*
 * Starts the launcher activity after a real login through the local back end, and follows the app
 * until the main screen opens.
 */
package cn.sytalor.pharmacist.feature;

import android.content.Intent;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashTest extends AppTestBase {

    /** With a saved login the launcher's splash screen refreshes the account and opens the main screen. */
    @Test
    public void savedLoginRefreshesAccountAndOpensMain() throws Exception {
        // The login saves the account, so the splash screen takes the saved-login path.
        loginAs("yaoshi02", "654321");
        // Blanking MOBILE means the assertion below can only pass if the splash flow fetched the
        // account again.
        SharedPreferenceUtil.putString("MOBILE", "");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(screens.start(launcher) instanceof SplashActivity);
        assertTrue(nextScreen(15000) instanceof MainActivity);
        assertEquals("13800000002", SharedPreferenceUtil.getString("MOBILE"));
        assertTrue(SharedPreferenceUtil.isLogin());
    }
}
