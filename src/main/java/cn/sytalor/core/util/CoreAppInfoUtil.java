/*
 * Reads facts about the running app and the device: version name and code from the PackageManager,
 * whether the app's own process is in the foreground, the debuggable flag, package and process
 * names, and Build brand and model. Most methods get the Application from the AppCoreKit
 * singleton, so that must be set up first; getProcessName takes a Context instead. The version and
 * debug lookups catch every exception and fall back to an empty string, -1 or false rather than
 * throwing.
 */
package cn.sytalor.core.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.sytalor.core.AppCoreKit;

import java.util.List;

/**
 * Description:
 *  获取App信息的工具类.
 * <p>
 */

public class CoreAppInfoUtil {

    private static Application getApp() {
        return AppCoreKit.getInstance().getApplication();
    }


    /**
     * 获取VersionName
     */
    public static String getVersionName() {
        // Stays empty when the package lookup throws, so callers can't tell a failure from an
        // empty versionName.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getApp().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;

    }


    /**
     * 获取VersionCode
     */
    public static int getVersionCode() {
        // -1 marks a failed lookup; real version codes are positive.
        int versionCode = -1;
        try {
            PackageManager pm = getApp().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getApp().getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * App是否在前台.
     */
    public static boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) CoreAppInfoUtil.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The app counts as foreground only when its own process is of foreground importance
        // (running tasks list only the caller's own tasks, foreground or not).
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        // An empty process list means not foreground.
        if (appProcesses != null && appProcesses.size() > 0) {
            // The process is matched by its name against the package name, so only the main
            // process, whose name equals the package, is recognised.
            String packageName = CoreAppInfoUtil.getApp().getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // TextUtils.equals tolerates a null processName and just returns false for that
                // entry.
                if (TextUtils.equals(packageName, appProcess.processName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }

        }

        return false;
    }


    public static boolean isApkDebug() {
        try {
            ApplicationInfo info = getApp().getApplicationInfo();
            // Bit test on ApplicationInfo.flags: any nonzero result means the installed build is
            // marked debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            // getApp throwing, for example before AppCoreKit holds an Application, lands here and
            // yields false, which CoreLogUtil relies on to stay silent.
            e.printStackTrace();
        }
        return false;
    }



    public static String getPackageName() {
        return CoreAppInfoUtil.getApp().getApplicationInfo().packageName;
    }

    public static String getProcessName(Context context) {


        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list both give null rather than an
        // exception.
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager != null ? manager.getRunningAppProcesses() : null;
        if (runningApps == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            // Picks the entry whose pid equals the calling process; if its name is null the loop
            // goes on and the method ends with null.
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName;
                }
            }
        }
        return null;
    }


    public static String getDeviceInfo (){
        // Joins brand and model with a hyphen, so brand X and model Y give "X-Y".
        return getDeviceBrand() + "-" + getSystemModel();
    }




    public static String getSystemModel (){
        return Build.MODEL;
    }

    public static String getDeviceBrand (){

        return Build.BRAND;
    }



}
