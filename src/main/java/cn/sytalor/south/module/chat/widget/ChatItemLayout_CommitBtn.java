/*
 * Button-like chat item. Its visibility and click listener come from setMessage, which takes a
 * semicolon-separated message; setBtnText changes the label.
 */
package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.south.module.chat.R;

public class ChatItemLayout_CommitBtn extends RelativeLayout {

    private TextView tvBtn;

    public ChatItemLayout_CommitBtn(Context context) {
        super(context);
        init(context);
    }

    public ChatItemLayout_CommitBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_commit_btn, this, true);
        // tvBtn stays null in edit mode, so setBtnText only works on a view inflated at runtime.
        tvBtn = (TextView) findViewById(R.id.tv_btn);
    }

    public void setBtnText(String btnText) {
        tvBtn.setText(btnText);
    }

    public void setMessage(String message, View.OnClickListener onClickListener) {
        String visible;
        String[] strArr = message.split(";");
        // At least five fields are needed because index 4 is read. With fewer, the view is hidden
        // and no listener is attached.
        if (strArr.length < 5) {
            this.setVisibility(GONE);
            return;
        }
        visible = strArr[4];

        if ("1".equals(visible)) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(GONE);
        }

        // The caller's listener replaces any earlier one whenever the payload has at least five
        // fields.
        setOnClickListener(onClickListener);
    }
}
