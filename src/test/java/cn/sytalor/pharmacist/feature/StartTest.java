/*
 * Runs the launcher without a saved login, advancing real time until the splash delay has moved
 * the app to LoginActivity, then checks that the tab click swaps the password form for the code
 * form.
 */
package cn.sytalor.pharmacist.feature;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.sytalor.pharmacist.AppStart;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** With no saved login the launcher's splash screen leads, after its delay, to both login forms. */
    @Test
    public void launcherShowsSplashThenLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppStart.Screens screens = new AppStart.Screens(app);
        assertTrue(screens.start(launcher) instanceof SplashActivity);
        long end = System.currentTimeMillis() + 10000;
        // The loop is bounded to 10 s; if LoginActivity is never reached, the cast below fails
        // with a ClassCastException rather than the test hanging.
        while (!(screens.current.get() instanceof LoginActivity) && System.currentTimeMillis() < end) {
            screens.step();
        }
        LoginActivity login = (LoginActivity) screens.current.get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.llLoginUsePw).getVisibility());
        // Switching tabs must hide the password form, not just show the code form, which the last
        // assertion checks.
        login.findViewById(R.id.tvLoginUseVerifyCode).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.llLoginUseVerifyCode).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.llLoginUsePw).getVisibility());
    }
}
