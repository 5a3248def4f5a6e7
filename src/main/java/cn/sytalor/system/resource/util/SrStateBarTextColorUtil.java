package cn.sytalor.system.resource.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar text colour.
 */
public class SrStateBarTextColorUtil {

    /**
     * Makes the status bar text and icons dark, for a light status bar.
     *
     * @return 1 when the dark text was set (Android M and later); 0 when the system can't, so the
     * caller should darken the bar itself
     */
    public static int setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return 1;
        }
        return 0;
    }
}
