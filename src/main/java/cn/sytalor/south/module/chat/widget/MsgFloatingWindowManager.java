package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Owns the floating new-message window of the chat service. The service creates one manager and
 * dismisses its window on logout. No code shows a window yet, so there is only dismiss.
 */
public class MsgFloatingWindowManager {

    /**
     * The window's view while it is on screen, otherwise null.
     */
    private View mFloatingView;

    public MsgFloatingWindowManager() {
    }

    /**
     * Removes the window if it is on screen; otherwise does nothing.
     */
    public void dismiss() {
        if (mFloatingView != null && mFloatingView.getParent() != null) {
            WindowManager windowManager = (WindowManager) mFloatingView.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(mFloatingView);
        }
        mFloatingView = null;
    }
}
