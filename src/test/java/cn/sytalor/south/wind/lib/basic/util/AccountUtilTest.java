package cn.sytalor.south.wind.lib.basic.util;

import android.content.Intent;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.feature.SplashActivity;
import cn.sytalor.pharmacist.feature.account.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountUtilTest extends AppTestBase {

    /** The 3 s filter is process-wide: forget the token-invalid events of earlier tests. */
    @Before
    public void forgetEarlierTokenInvalid() throws Exception {
        Field last = AccountUtil.class.getDeclaredField("mLastTokenInvalidateTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** A saved login the server no longer knows: the splash's refresh gets HTTP 401, which logs out with a toast. */
    @Test
    public void http401LogsOut() throws Exception {
        SharedPreferenceUtil.putString("TOKEN", "expired-token");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertTrue(screens.start(launcher) instanceof SplashActivity);
        assertTrue(nextScreen(10000) instanceof LoginActivity);
        waitFor(() -> "登录验证失效，请重新登录。".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(SharedPreferenceUtil.isLogin());
    }

    /** Token-invalid events within 3 s of the last one, or while the login page is shown, are dropped. */
    @Test
    public void tokenInvalidRepeatsAndLoginPageDropped() throws Exception {
        loginAs("yaoshi01", "123456");
        AccountUtil.INSTANCE.tokenInvalid();
        assertEquals(1, loginScreensStarted());
        assertFalse(SharedPreferenceUtil.isLogin());
        AccountUtil.INSTANCE.tokenInvalid();
        assertEquals(0, loginScreensStarted());
        long dropped = System.currentTimeMillis();
        AccountUtil.INSTANCE.setOnLoginPage(true);
        waitFor(() -> System.currentTimeMillis() > dropped + 3100, 10000);
        AccountUtil.INSTANCE.tokenInvalid();
        assertEquals(0, loginScreensStarted());
        AccountUtil.INSTANCE.setOnLoginPage(false);
        AccountUtil.INSTANCE.tokenInvalid();
        assertEquals(1, loginScreensStarted());
    }

    /** Takes the activities started so far and counts the login screens among them. */
    private int loginScreensStarted() {
        int count = 0;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            count += LoginActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        return count;
    }
}
