/*
 * Two-line item showing a tip message and a "go to detail" label, both set by callers. It does no
 * parsing or click handling itself.
 */
package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.south.module.chat.R;

/**
 * 预览类消息基类
 */

public class ChatItemLayout_PreviewMsg extends LinearLayout {

    private TextView tvTipMessage;
    private TextView tvGotoDetail;

    public ChatItemLayout_PreviewMsg(Context context) {
        super(context);
        init(context);
    }

    public ChatItemLayout_PreviewMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In the editor both fields stay null, so the setters would fail there.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_preview_msg, this, true);
        tvTipMessage = (TextView) findViewById(R.id.tv_tip_message);
        tvGotoDetail = (TextView) findViewById(R.id.tv_goto_detail);
    }

    /*
     * 提醒消息
     */
    public void setTipMessage(String strTipMessage) {
        tvTipMessage.setText(strTipMessage);
    }

    /*
     * 查看详情
     */
    public void setGotoDetailText(String strGotoDetail) {
        tvGotoDetail.setText(strGotoDetail);
    }

}
