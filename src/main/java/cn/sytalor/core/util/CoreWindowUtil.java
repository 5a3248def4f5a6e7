/*
 * Hides the status bar for a window by setting FLAG_FULLSCREEN through setFlags, with the mask
 * limited to that flag.
 */
package cn.sytalor.core.util;

import android.view.Window;
import android.view.WindowManager;

public class CoreWindowUtil {


    /**
     * 设置全屏
     */
    public static void setFullScreen(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
