/*
 * Opens SettingActivity after login and taps its rows in turn, checking each screen they open.
 * These are the password screen's title and save button, the notification settings, and the about
 * screen. The about screen's version text is built from the installed package's versionName and
 * versionCode.
 */
package cn.sytalor.pharmacist.feature.mine;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.setting.ModifyPasswordActivity;
import cn.sytalor.pharmacist.feature.setting.MsgNotifySettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTestBase {

    /**
     * Settings rows: modify password (a titled screen whose "保存" does nothing yet), notification
     * settings, and about with the app's version name and code. Exit is covered by LoginTest.
     */
    @Test
    public void settingRowsOpenTheirScreens() throws Exception {
        loginAs("yaoshi01", "123456");
        SettingActivity setting = open(SettingActivity.class);

        setting.findViewById(R.id.miPwdReset).performClick();
        ModifyPasswordActivity password = (ModifyPasswordActivity) nextScreen(5000);
        assertEquals("修改密码", text(password.findViewById(R.id.tvTitle)));
        TextView save = password.findViewById(R.id.tvMenuRight);
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals("保存", text(save));
        save.performClick();
        // The save press leaves the password screen open.
        assertFalse(password.isFinishing());

        setting.findViewById(R.id.miMsgSetting).performClick();
        assertTrue(nextScreen(5000) instanceof MsgNotifySettingActivity);

        setting.findViewById(R.id.miAbout).performClick();
        AboutActivity about = (AboutActivity) nextScreen(5000);
        // Read from the package manager so the expected text follows whatever version this build
        // carries.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // For example, version name 1.0 with code 1 gives "版本 V1.0 (1)".
        assertEquals("版本 V" + info.versionName + " (" + info.versionCode + ")", text(about.findViewById(R.id.tvVersion)));
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
