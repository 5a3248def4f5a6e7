package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * A confirm dialog with an icon, a title, a message, a positive button and, optionally, a
 * navigation (cancel) button. Subclasses say what each button does; either button closes the
 * dialog. Button texts default to "确定" and "取消".
 */
public abstract class CustomerDialog {

    private final Context mContext;
    private final int mIconRes;
    private final String mTitle;
    private final String mMessage;
    private final boolean mShowNavigationBtn;
    private final boolean mCancelable;
    private String mPositiveBtnTxt = "确定";
    private String mNavigationBtnTxt = "取消";

    /**
     * @param showNavigationBtn whether the navigation (cancel) button is shown
     * @param cancelable        whether back and taps outside close the dialog
     */
    public CustomerDialog(Context context, int iconRes, String title, String message,
                          boolean showNavigationBtn, boolean cancelable) {
        mContext = context;
        mIconRes = iconRes;
        mTitle = title;
        mMessage = message;
        mShowNavigationBtn = showNavigationBtn;
        mCancelable = cancelable;
    }

    public abstract void positiveBtnClickListener();

    public abstract void navigationBtnClickListener();

    public void setPositiveBtnTxt(String text) {
        mPositiveBtnTxt = text;
    }

    public void setNavigationBtnTxt(String text) {
        mNavigationBtnTxt = text;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setIcon(mIconRes)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setCancelable(mCancelable)
                .setPositiveButton(mPositiveBtnTxt, (dialog, which) -> positiveBtnClickListener());
        if (mShowNavigationBtn) {
            builder.setNegativeButton(mNavigationBtnTxt, (dialog, which) -> navigationBtnClickListener());
        }
        builder.show();
    }
}
