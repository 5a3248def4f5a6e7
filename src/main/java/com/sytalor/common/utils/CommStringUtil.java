package com.sytalor.common.utils;

import android.support.annotation.StringRes;

import com.sytalor.common.AppCommKit;

public class CommStringUtil {

    private CommStringUtil() {
    }

    /**
     * A string resource read through the application context given to AppCommKit.init.
     */
    public static String getString(@StringRes int resId) {
        return AppCommKit.getInstance().getContext().getString(resId);
    }
}
