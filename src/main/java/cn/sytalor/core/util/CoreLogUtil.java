/*
 * Wraps android.util.Log with five level methods that all go through printLog, which writes only
 * when CoreAppInfoUtil reports the app debuggable and prefixes every tag with this class's simple
 * name. If the Application is not yet available, isApkDebug catches the failure and returns false,
 * so such logs are dropped. Levels are bit values in PrintType, and the type IntDef limits
 * printLog's argument to them at lint time.
 */
package cn.sytalor.core.util;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description:
 *  Log日志的工具类,在Debug模式下才生效.
 */

public class CoreLogUtil {

    private static final String TAG = CoreLogUtil.class.getSimpleName();



    interface PrintType {
        int Verbose = 0x01;
        int Debug = 0x02;
        int Info = 0x04;
        int Warn = 0x08;
        int Error = 0x10;
    }

    @IntDef({PrintType.Verbose,
            PrintType.Debug,
            PrintType.Info,
            PrintType.Warn,
            PrintType.Error})
    @Retention(RetentionPolicy.SOURCE)
    public @interface type {

    }


    /**
     * Keeps the text after the last dot: "a.b.Foo" gives "Foo", and a name without a dot comes
     * back whole because lastIndexOf returns -1.
     */
    private static String getSimpleClassName(String name) {
        int lastIndex = name.lastIndexOf(".");
        return name.substring(lastIndex + 1);
    }

    private static String getLogCommPrefix() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Takes the frame at fixed depth 4, so which method it reports depends on how many calls
        // sit between the logging site and here; the result reads like "Foo->[bar,42]".
        StackTraceElement stackTraceElement = stackTrace[4];
        return String.format("%s->[%s,%s]",
                getSimpleClassName(stackTraceElement.getClassName()),
                stackTraceElement.getMethodName(),
                stackTraceElement.getLineNumber());
    }


    /**
     * 冗余信息
     */
    public static void v(@NonNull String tag, String msg) {
        printLog(PrintType.Verbose, tag, msg);
    }

    /**
     * debug调试
     */
    public static void d(@NonNull String tag, String msg) {
        printLog(PrintType.Debug, tag, msg);
    }


    /**
     * 信息
     */
    public static void i(@NonNull String tag, String msg) {
        printLog(PrintType.Info, tag, msg);
    }


    public static void w(@NonNull String tag, String msg) {
        printLog(PrintType.Warn, tag, msg);

    }

    public static void e(@NonNull String tag, String msg) {
        printLog(PrintType.Error, tag, msg);

    }


    private static void printLog(@type int logType, @NonNull String tag, String msg) {
        // Debug state is read on every call, which goes through the PackageManager-backed
        // ApplicationInfo each time.
        if (CoreAppInfoUtil.isApkDebug()) {
            // Example: tag "Net" becomes "CoreLogUtil->Net " with a trailing space.
            String subTag = TAG + "->" + tag + " ";
            // A value outside PrintType matches no case and prints nothing.
            switch (logType) {
                case PrintType.Verbose:
                    Log.v(subTag, msg);
                    break;
                case PrintType.Debug:
                    Log.d(subTag, msg);
                    break;
                case PrintType.Info:
                    Log.i(subTag, msg);
                    break;
                case PrintType.Warn:
                    Log.w(subTag, msg);
                    break;
                case PrintType.Error:
                    Log.e(subTag, msg);
                    break;

            }


        }
    }
}
