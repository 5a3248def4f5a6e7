/*
 * Shows a card whose content never changes. It only inflates its layout into itself and sets no
 * click listener, so any tap handling is set on this view from outside.
 */
package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.sytalor.south.module.chat.R;

/**
 * 开方审核通过，内容固定；点击后的去向由列表设置
 */
public class ChatItemRxAuditPassLayout extends LinearLayout {

    public ChatItemRxAuditPassLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatItemRxAuditPassLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In edit mode nothing is inflated and the view stays empty.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_rx_audit_pass, this, true);
        }
    }
}
