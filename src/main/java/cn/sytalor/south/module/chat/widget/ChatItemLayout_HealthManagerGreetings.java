/*
 * Builds the greeting card, whose content never changes. Each constructor inflates the same layout
 * into this view with attachToRoot true, so the inflated views become its children and nothing is
 * set afterwards.
 */
package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.sytalor.south.module.chat.R;

/**
 * 健康管理师的问候语，内容固定
 */
public class ChatItemLayout_HealthManagerGreetings extends LinearLayout {

    public ChatItemLayout_HealthManagerGreetings(Context context) {
        super(context);
        init(context);
    }

    public ChatItemLayout_HealthManagerGreetings(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Skipped in edit mode, so the design preview shows an empty view.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_health_manager_greetings, this, true);
        }
    }
}
