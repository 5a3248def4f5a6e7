package cn.sytalor.system.resource.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sytalor.system.resource.AppSrKit;

/**
 * Key-value strings in the system-resource kit's own preference file.
 */
public class SrSharedPreferenceUtil {

    private static final String PREFERENCE_NAME = "sr_shared_preference";

    private static SharedPreferences getPreferences() {
        return AppSrKit.getInstance().getApplication().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
}
