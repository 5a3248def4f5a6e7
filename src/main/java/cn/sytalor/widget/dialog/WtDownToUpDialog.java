package cn.sytalor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import cn.sytalor.widget.R;

/**
 * A dialog that spans the screen's width at its bottom edge and slides up when shown (down when
 * dismissed). Subclasses set their content; they may change the window's height.
 */
public class WtDownToUpDialog extends Dialog {

    public WtDownToUpDialog(@NonNull Context context) {
        super(context, R.style.WtDownToUpDialogStyle);
        Window window = getWindow();
        if (window != null) {
            // The decor is made now: making it later (in setContentView) would set the floating
            // window back to wrap its content.
            window.getDecorView();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
