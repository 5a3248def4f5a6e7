/*
 * Exercises LoginActivity against the local back end: successful password and code logins that
 * lead to MainActivity, client-side and server-side rejections reported by toast, and logout from
 * settings. Each test opens screens through AppTestBase and advances real time with nextScreen,
 * waitFor or toastOf, because server replies arrive asynchronously.
 */
package cn.sytalor.pharmacist.feature.account;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.pharmacist.feature.mine.SettingActivity;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /**
     * Logs in with the seeded password account and checks that the loading dialog appears at once
     * and is dismissed once the login screen is destroyed on the way to MainActivity.
     */
    @Test
    public void passwordLoginOpensMain() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etMobileLoginUsePW)).setText("yaoshi01");
        ((EditText) login.findViewById(R.id.etPwLogin)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        // Taken right after the click, so it is the dialog shown by this login attempt.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(nextScreen(10000) instanceof MainActivity);
        assertEquals("张敏", SharedPreferenceUtil.getString("NAME"));
        assertTrue(login.isDestroyed());
        assertFalse(loading.isShowing());  // finished while it was showing, the screen still closes it
    }

    /** The code tab: the code sent to the phone starts the countdown and logs the second account in. */
    @Test
    public void codeLoginOpensMain() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tvLoginUseVerifyCode).performClick();
        ((EditText) login.findViewById(R.id.etMobileLoginUseVerifyCode)).setText("13800000002");
        TextView getCode = login.findViewById(R.id.tvGetVerifyCodeLogin);
        getCode.performClick();
        // The button is disabled once the countdown starts, which happens only after the server
        // confirmed the code was sent.
        waitFor(() -> !getCode.isEnabled(), 10000);
        assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.getText().toString().endsWith("秒"));
        ((EditText) login.findViewById(R.id.etVerifyCodeLogin)).setText(backend.lastSmsCode("13800000002"));
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(nextScreen(10000) instanceof MainActivity);
        assertEquals("李强", SharedPreferenceUtil.getString("NAME"));
        assertEquals("13800000002", SharedPreferenceUtil.getString("MOBILE"));
    }

    /** Empty or malformed input is refused on screen; a wrong password or code, by the server: no login. */
    @Test
    public void badInputKeepsLoginScreen() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        View button = login.findViewById(R.id.btnLogin);
        // Both fields are empty at this point, so the account check fires first; each later step
        // fills one more field to reach the next check.
        assertEquals("账号不能为空", toastOf(button));
        ((EditText) login.findViewById(R.id.etMobileLoginUsePW)).setText("yaoshi01");
        assertEquals("密码最小长度为6位", toastOf(button));
        ((EditText) login.findViewById(R.id.etPwLogin)).setText("654321");
        assertEquals("账号或密码错误", toastOf(button));

        login.findViewById(R.id.tvLoginUseVerifyCode).performClick();
        EditText mobile = login.findViewById(R.id.etMobileLoginUseVerifyCode);
        View getCode = login.findViewById(R.id.tvGetVerifyCodeLogin);
        // Ten digits, one short of the eleven required, rejected before any request by both the
        // get-code and login buttons.
        mobile.setText("2380000000");
        assertEquals("请输入正确的11位手机号码", toastOf(getCode));
        assertEquals("请输入正确的11位手机号码", toastOf(button));
        mobile.setText("13800000001");
        assertEquals("获取验证码成功", toastOf(getCode));
        assertEquals("验证码最小长度为4位", toastOf(button));
        String code = backend.lastSmsCode("13800000001");
        ((EditText) login.findViewById(R.id.etVerifyCodeLogin)).setText(code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastOf(button));
        // Empty permission and result arrays, as delivered when a request is cancelled; the screen
        // must stay open and logged out.
        login.onRequestPermissionsResult(1, new String[0], new int[0]);  // a permission request that was interrupted
        assertFalse(SharedPreferenceUtil.isLogin());
        assertSame(login, screens.current.get());
        assertFalse(login.isFinishing());
    }

    /** Settings' exit row asks first; confirming finishes every screen, forgets the login and opens the login screen. */
    @Test
    public void exitRowLogsOut() throws Exception {
        // A login is needed first so there is something to forget after logout.
        loginAs("yaoshi02", "654321");
        MainActivity main = open(MainActivity.class);
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.tvExitLogin).performClick();
        // The exit row only opens a confirmation dialog; logout starts when its positive button is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertTrue(nextScreen(10000) instanceof LoginActivity);
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertFalse(SharedPreferenceUtil.isLogin());
        // The saved PORTAL_ID is cleared to an empty string rather than kept from the earlier
        // login.
        assertEquals("", SharedPreferenceUtil.getString("PORTAL_ID"));
    }

    /** Clicks the view and returns the next toast shown, waiting for one that comes from the server. */
    private String toastOf(View view) {
        // Resetting first makes shownToastCount count only toasts raised after this click, so a
        // toast from an earlier step cannot end the wait.
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0, 10000);
        return ShadowToast.getTextOfLatestToast();
    }
}
