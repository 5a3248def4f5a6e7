/*
 * Thin wrapper over android.util.Log. Each level method passes a level constant to printLog.
 * printLog writes only when the running app is debuggable or AppJsBridgeKit forces printing, and
 * it prefixes every tag with this class's simple name.
 */
package cn.sytalor.jbridge.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.sytalor.jbridge.AppJsBridgeKit;

public class JbLogUtil {

    private static final String TAG = JbLogUtil.class.getSimpleName();

    /**
     * 日志级别
     */
    interface PrintLogType {

        /**
         * Each level is a distinct single bit, but printLog only matches them one at a time in a
         * switch, never as a combined mask.
         */
        int VERBOSE = 0x01;   //1 << 0

        int DEBUG = 0x02;    //1 << 1

        int INFO = 0x04;     //1 << 2

        int WARN = 0x08;  //1 << 3

        int ERROR = 0x10;   //1 << 4

    }

    public static void v(@NonNull String tag, String msg) {
        printLog(PrintLogType.VERBOSE, tag, msg);
    }

    public static void d(@NonNull String tag, String msg) {
        printLog(PrintLogType.DEBUG, tag, msg);
    }

    public static void i(@NonNull String tag, String msg) {
        printLog(PrintLogType.INFO, tag, msg);
    }

    public static void w(@NonNull String tag, String msg) {
        printLog(PrintLogType.WARN, tag, msg);
    }

    public static void e(@NonNull String tag, String msg) {
        printLog(PrintLogType.ERROR, tag, msg);
    }

    /**
     * The tag becomes "JbLogUtil->" plus the caller's tag and a trailing space; for example
     * "Bridge" becomes "JbLogUtil->Bridge ". An unrecognised type prints nothing.
     */
    private static void printLog(
            int type, @NonNull String tag, String msg) {
        // isApkDebug is evaluated first, so the forced-print setting is only consulted for
        // non-debuggable builds.
        if (isApkDebug() || AppJsBridgeKit.Companion.isCoercePrintLog()) {
            tag = String.format("%s->%s ", TAG, tag);
            switch (type) {
                case PrintLogType.VERBOSE:
                    Log.v(tag, msg);
                    break;
                case PrintLogType.DEBUG:
                    Log.d(tag, msg);
                    break;
                case PrintLogType.INFO:
                    Log.i(tag, msg);
                    break;
                case PrintLogType.WARN:
                    Log.w(tag, msg);
                    break;
                case PrintLogType.ERROR:
                    Log.e(tag, msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads FLAG_DEBUGGABLE from the Application held by AppJsBridgeKit. Returns false when no
     * Application is set or when reading it throws.
     */
    private static boolean isApkDebug() {
        try {
            Application application = AppJsBridgeKit.Companion.getApplication();
            if (application != null) {
                return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
