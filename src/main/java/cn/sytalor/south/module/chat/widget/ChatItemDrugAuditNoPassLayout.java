/*
 * Chat item for a prescription that failed review. setMsg fills the reason text and sets the
 * second label to a fixed "consultation closed" text. The views are looked up on each setMsg call
 * rather than cached.
 */
package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.south.module.chat.R;

/**
 * 处方审核未通过
 */
public class ChatItemDrugAuditNoPassLayout extends RelativeLayout {

    Context context;

    public ChatItemDrugAuditNoPassLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatItemDrugAuditNoPassLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // In the editor nothing is inflated, so setMsg would find no child views there.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_drug_audit_no_pass, this, true);
        }
    }

    public void setMsg(String msg) {
        TextView tvReason = (TextView) findViewById(R.id.tvReason);
        TextView tvReApplyCommitRx = (TextView) findViewById(R.id.tvReApplyCommitRx);
        // The message is shown as given, without any parsing.
        tvReason.setText(msg);
        tvReApplyCommitRx.setText("问诊已关闭");
    }

}
