package cn.sytalor.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Jumps to system screens.
 */
public class CoreSystemUiUtil {

    /**
     * Opens this app's details page in the system settings, where its permissions are granted.
     */
    public static void jumpSystemSettingAty(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
