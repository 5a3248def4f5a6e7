/*
 * Tests the server prefix settings screen. The screen is reached by five taps on the login logo
 * and offers preset or custom prefixes for two request platforms. It refuses a blank value in
 * either field, and on save it stores the prefix under SERVER_HTTP and finishes. The next login
 * request then goes to the saved prefix, which is how the first test tells a dead prefix from a
 * working one. Five taps on the screen's root open a hidden values screen, whose rows are compared
 * with HideValueUtil's list.
 */
package cn.sytalor.pharmacist.feature.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.config.HideValueUtil;
import cn.sytalor.pharmacist.feature.account.LoginActivity;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import com.sytalor.common.bean.CommHideValueBean;
import com.sytalor.common.ui.CommHideValueActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServerConfigSettingTest extends AppTestBase {

    /**
     * Five quick taps on the login logo open the server settings; a custom prefix (where nothing
     * listens) is saved and the next login goes there and fails; set back to the stand-in, it logs in.
     */
    @Test
    public void savedPrefixServesTheNextRequest() throws Exception {
        // Binds a free local port and closes the socket at once, so the prefix points at a port
        // where nothing listens.
        String deadPrefix;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPrefix = "http://127.0.0.1:" + socket.getLocalPort();
        }
        LoginActivity login = open(LoginActivity.class);
        ServerConfigSettingActivity config = openConfig(login);
        // Custom is preselected and shows the back end's URL, which the last test confirms is the
        // stored SERVER_HTTP.
        assertTrue(((RadioButton) config.findViewById(R.id.rbCustom)).isChecked());
        assertEquals(backend.getBaseUrl(), text(config, R.id.etNetHttpPrefix));
        save(config, deadPrefix);
        assertEquals(deadPrefix, SharedPreferenceUtil.getString("SERVER_HTTP"));

        ((EditText) login.findViewById(R.id.etMobileLoginUsePW)).setText("yaoshi01");
        ((EditText) login.findViewById(R.id.etPwLogin)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        // A login sent to the dead prefix fails and is reported by the timeout toast.
        waitFor(() -> "网络连接超时，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 15000);

        // Reopening the screen shows the prefix saved earlier.
        config = openConfig(login);
        assertEquals(deadPrefix, text(config, R.id.etNetHttpPrefix));
        save(config, backend.getBaseUrl());
        login.findViewById(R.id.btnLogin).performClick();
        // With the back end's URL saved again, the same filled-in fields log in and MainActivity
        // follows.
        assertTrue(nextScreen(30000) instanceof MainActivity);
    }

    /** The presets fill both prefixes, custom brings back the current one; an empty prefix is refused. */
    @Test
    public void presetsFillPrefixesAndEmptyOnesAreRefused() throws Exception {
        ServerConfigSettingActivity config = open(ServerConfigSettingActivity.class);
        config.findViewById(R.id.rbProduction).performClick();
        // Each preset fills both fields with the same prefix.
        assertEquals("https://service.example", text(config, R.id.etNetHttpPrefix));
        assertEquals("https://service.example", text(config, R.id.etJavaHttpPrefix));
        config.findViewById(R.id.rbTest).performClick();
        assertEquals("https://service-test.example", text(config, R.id.etNetHttpPrefix));
        assertEquals("https://service-test.example", text(config, R.id.etJavaHttpPrefix));
        config.findViewById(R.id.rbCustom).performClick();
        // Switching back to custom restores the stored prefix instead of keeping the preset text.
        assertEquals(backend.getBaseUrl(), text(config, R.id.etNetHttpPrefix));

        ((EditText) config.findViewById(R.id.etNetHttpPrefix)).setText("  ");
        // A .Net prefix of only whitespace is refused before the Java field is checked.
        config.findViewById(R.id.btnSaveConfig).performClick();
        assertEquals("输入.Net平台请求前缀", ShadowToast.getTextOfLatestToast());
        ((EditText) config.findViewById(R.id.etNetHttpPrefix)).setText("http://127.0.0.1:1");
        ((EditText) config.findViewById(R.id.etJavaHttpPrefix)).setText("");
        // With a valid .Net prefix, an empty Java prefix gets its own toast. The screen stays open
        // and SERVER_HTTP is unchanged.
        config.findViewById(R.id.btnSaveConfig).performClick();
        assertEquals("输入Java平台请求前缀", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isFinishing());
        assertEquals(backend.getBaseUrl(), SharedPreferenceUtil.getString("SERVER_HTTP"));
    }

    /** Five quick taps on the server settings screen open the hidden screen with the version values. */
    @Test
    public void hiddenTapsListVersionValues() throws Exception {
        ServerConfigSettingActivity config = open(ServerConfigSettingActivity.class);
        for (int i = 0; i < 5; i++) {
            config.getRootView().performClick();
        }
        CommHideValueActivity hidden = (CommHideValueActivity) nextScreen(5000);
        RecyclerView rows = hidden.findViewById(R.id.rvHideValue);
        // The hidden screen's two rows are bound after it opens, so the test waits for them.
        waitFor(() -> rows.getChildCount() == 2, 5000);
        List<CommHideValueBean> values = HideValueUtil.INSTANCE.packageList();
        for (int i = 0; i < 2; i++) {
            assertEquals(values.get(i).getKeyName(), ((TextView) rows.getChildAt(i).findViewById(R.id.tvHideKeyName)).getText().toString());
            assertEquals(values.get(i).getValue(), ((TextView) rows.getChildAt(i).findViewById(R.id.tvHideValue)).getText().toString());
        }
        // The second entry's value is also checked against a fixed expected value.
        assertEquals("1", values.get(1).getValue());
    }

    /**
     * Five quick taps on the logo; the next screen started must be the server settings.
     */
    private ServerConfigSettingActivity openConfig(LoginActivity login) throws Exception {
        View logo = login.findViewById(R.id.ivLoginLogo);
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        return (ServerConfigSettingActivity) nextScreen(5000);
    }

    /**
     * Writes one prefix into both fields and saves; a save that passes validation must finish the
     * screen.
     */
    private void save(ServerConfigSettingActivity config, String prefix) {
        ((EditText) config.findViewById(R.id.etNetHttpPrefix)).setText(prefix);
        ((EditText) config.findViewById(R.id.etJavaHttpPrefix)).setText(prefix);
        config.findViewById(R.id.btnSaveConfig).performClick();
        assertTrue(config.isFinishing());
    }

    private static String text(ServerConfigSettingActivity config, int id) {
        return ((TextView) config.findViewById(id)).getText().toString();
    }
}
