package cn.sytalor.south.module.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.feature.ArticleDetailActivity;
import cn.sytalor.south.module.chat.utils.HtmlHelper;

/**
 * 健康宣教文章
 */
public class ChatItemLayout_HealthKnowledge extends LinearLayout {

    private TextView tvTitle;
    private TextView tvContent;

    public ChatItemLayout_HealthKnowledge(Context context) {
        super(context);
        init(context);
    }

    public ChatItemLayout_HealthKnowledge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_health_knowledge, this, true);
        tvTitle = (TextView) findViewById(R.id.tvHealthKnowledgeTitle);
        tvContent = (TextView) findViewById(R.id.tvHealthKnowledgeContent);
    }

    /**
     * message is "title;cdn;id;type;content", the values the article page is opened with. The
     * card shows the title and the start of the content without HTML tags; a tap opens the
     * article. Fewer than five fields hide the card.
     */
    public void setMessage(Activity activity, String message) {
        String[] strArr = message.split(";");
        if (strArr.length < 5) {
            this.setVisibility(GONE);
            return;
        }
        String title = strArr[0];
        String cdn = strArr[1];
        String id = strArr[2];
        String type = strArr[3];
        String content = strArr[4];
        tvTitle.setText(title);
        tvContent.setText(HtmlHelper.htmlRemoveTag(content));
        this.setOnClickListener(view -> ArticleDetailActivity.startAction(activity, title, cdn, id, type, content));
    }
}
