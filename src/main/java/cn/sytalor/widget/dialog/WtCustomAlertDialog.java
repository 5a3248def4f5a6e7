/*
 * A dialog with a title, a message and up to three buttons (neutral, negative, positive), put
 * together by the nested Builder, whose create() passes every collected value to the private
 * constructor. The constructor applies the style and layout and stores the values. The views are
 * filled and wired later, in onCreate(), so the public fields count only if they are set before
 * the dialog is first created. Each button dismisses the dialog first and then runs the listener
 * given for it, if any.
 */
package cn.sytalor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.core.util.CoreViewUtil;
import cn.sytalor.widget.R;

public class WtCustomAlertDialog extends Dialog {

    /**
     * Public and mutable, but read only once, by initView() during onCreate(); changing them after
     * the dialog has been created does not update the shown text.
     */
    public String mTitle;
    public String mMessage;
    public String mTvNeutral;
    public String mTvNegative;
    public String mTvPositive;
    /**
     * Each listener may be null; its button still dismisses the dialog.
     */
    private View.OnClickListener mNeutralListener;
    private View.OnClickListener mNegativeListener;
    private View.OnClickListener mPositiveListener;

    private WtCustomAlertDialog(@NonNull Context context, String title, String message, String tvNeutral, String tvNegative, String tvPositive,
            View.OnClickListener neutralListener, View.OnClickListener negativeListener, View.OnClickListener positiveListener) {
        // The content view is set here in the constructor, so the views exist by the time
        // onCreate() looks them up.
        super(context, R.style.transparentFrameWindowStyle);
        setContentView(R.layout.wt_custom_alert_dialog);
        mTitle = title;
        mMessage = message;
        mTvNeutral = tvNeutral;
        mTvNegative = tvNegative;
        mTvPositive = tvPositive;
        mNeutralListener = neutralListener;
        mNegativeListener = negativeListener;
        mPositiveListener = positiveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Touches outside the window leave the dialog open; back-key cancelling keeps the Dialog
        // default.
        setCanceledOnTouchOutside(false);
        TextView tvTitle = CoreViewUtil.getView(this, R.id.tv_title);
        TextView tvContent = CoreViewUtil.getView(this, R.id.tv_content);
        TextView tvPositive = CoreViewUtil.getView(this, R.id.tv_positive);
        TextView tvNegative = CoreViewUtil.getView(this, R.id.tv_negative);
        TextView tvNeutral = CoreViewUtil.getView(this, R.id.tv_neutral);

        // A null or empty title falls back to a fixed default text rather than leaving the title
        // view blank.
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        } else {
            tvTitle.setText("信息提示");
        }

        // For the message and each button, null or empty text leaves whatever text the layout
        // declares.
        if (!TextUtils.isEmpty(mMessage)) {
            tvContent.setText(mMessage);
        }
        if (!TextUtils.isEmpty(mTvNeutral)) {
            tvNeutral.setText(mTvNeutral);
        }
        if (!TextUtils.isEmpty(mTvNegative)) {
            tvNegative.setText(mTvNegative);
        }
        if (!TextUtils.isEmpty(mTvPositive)) {
            tvPositive.setText(mTvPositive);
        }

        // dismiss() runs before the callback, so a listener that opens another dialog does so
        // after this one is closing; a null listener makes the button a plain close button.
        tvNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mNeutralListener != null) {
                    mNeutralListener.onClick(v);
                }
            }
        });
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                }
            }
        });
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                }
            }
        });
    }

    /**
     * Collects values across chained setters; any field left unset reaches the dialog as null,
     * giving the default title, the layout's message and button text, and buttons that only
     * dismiss. Each create() call builds a new dialog from the current values.
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String tvNeutral;
        private String tvNegative;
        private String tvPositive;
        private View.OnClickListener neutralListener;
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNeutralBtn(String tv, View.OnClickListener listener) {
            this.tvNeutral = tv;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNegativeBtn(String tv, View.OnClickListener listener) {
            this.tvNegative = tv;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveBtn(String tv, View.OnClickListener listener) {
            this.tvPositive = tv;
            this.positiveListener = listener;
            return this;
        }

        public WtCustomAlertDialog create() {
            return new WtCustomAlertDialog(context, title, message, tvNeutral, tvNegative, tvPositive, neutralListener, negativeListener, positiveListener);
        }
    }
}
