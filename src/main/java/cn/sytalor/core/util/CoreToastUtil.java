/*
 * Shows toasts on the Application context taken from AppCoreKit, from either text or a string
 * resource id that is resolved first; every overload ends in showToast. AppCoreKit must hold an
 * Application, and like any Toast the call needs a thread with a Looper.
 */
package cn.sytalor.core.util;

import android.app.Application;
import android.support.annotation.StringRes;
import android.widget.Toast;

import cn.sytalor.core.AppCoreKit;

public class CoreToastUtil {

    private static Application getApp() {
        return AppCoreKit.getInstance().getApplication();
    }


    public static void showShort(String tips) {
        showToast(tips, Toast.LENGTH_SHORT);
    }

    public static void showLong(String tips) {
        showToast(tips, Toast.LENGTH_LONG);
    }


    public static void showShort(@StringRes int tips) {
        showToast(CoreToastUtil.getApp().getResources().getString(tips), Toast.LENGTH_SHORT);
    }

    public static void showLong(@StringRes int tips) {
        showToast(CoreToastUtil.getApp().getResources().getString(tips), Toast.LENGTH_LONG);
    }

    public static void showToast(String tips, int duration) {
        Toast.makeText(CoreToastUtil.getApp(), tips, duration).show();
    }


}
