/*
 * Shows a card whose content never changes. Both constructors inflate one layout into this view,
 * and the card takes no message data.
 */
package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.sytalor.south.module.chat.R;

/**
 * 处方审核通过，内容固定
 */
public class ChatItemDrugAuditPassLayout extends RelativeLayout {

    public ChatItemDrugAuditPassLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatItemDrugAuditPassLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor's preview the inflate is skipped, so the view stays empty there.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_drug_audit_pass, this, true);
        }
    }
}
