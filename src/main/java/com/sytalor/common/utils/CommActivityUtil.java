package com.sytalor.common.utils;

import android.app.Activity;
import android.content.Intent;

public class CommActivityUtil {

    private CommActivityUtil() {
    }

    /**
     * Starts the target activity from the given one. A null activity starts nothing.
     */
    public static void jump2TargetAct(Activity activity, Class<?> targetClass) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, targetClass));
    }
}
