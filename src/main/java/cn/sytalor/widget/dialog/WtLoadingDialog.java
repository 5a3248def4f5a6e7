/*
 * A loading dialog in the transparent-frame style whose only content is a message view, found once
 * in the constructor so setMessage() works before or after show() and can be chained.
 */
package cn.sytalor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import cn.sytalor.widget.R;

public class WtLoadingDialog extends Dialog {

    private TextView tvMsg;

    public WtLoadingDialog(@NonNull Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        setContentView(R.layout.wt_loading_dialog);
        tvMsg = findViewById(R.id.tvMsg);
    }

    public WtLoadingDialog setMessage(String msg) {
        tvMsg.setText(msg);
        return this;
    }
}
