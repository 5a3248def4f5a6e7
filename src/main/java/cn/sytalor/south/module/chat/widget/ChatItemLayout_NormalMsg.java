/*
 * Text chat bubble with an optional icon. It picks a right-hand or left-hand layout from the
 * sender when constructed; setters change the icon, text and text colour.
 */
package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.south.module.chat.R;

public class ChatItemLayout_NormalMsg extends RelativeLayout {

    private ImageView imageView;
    private TextView tvContent;

    private boolean isFromMe;

    public ChatItemLayout_NormalMsg(Context context, boolean isFromMe) {
        super(context);
        init(context, isFromMe);
    }

    public ChatItemLayout_NormalMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The isFromMe field is read here before anything assigns it, so it is false and the
        // left-hand layout is used.
        init(context, isFromMe);
    }

    private void init(Context context, boolean isFromMe) {
        int layoutId;
        if (isFromMe) {
            layoutId = R.layout.widget_layout_chat_normal_msg_right;
        } else {
            layoutId = R.layout.widget_layout_chat_normal_msg_left;
        }
        // The layout is chosen before this check, but in the editor nothing is inflated, so
        // imageView and tvContent stay null.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        imageView = (ImageView) findViewById(R.id.voice_imageView);
        tvContent = (TextView) findViewById(R.id.chat_content);
    }

    public void setImageViewResource(int resId) {
        // An id of 0 or less hides the icon, and any positive id shows it. The id is passed to
        // setImageResource either way.
        imageView.setVisibility(resId > 0 ? ImageView.VISIBLE : ImageView.GONE);
        imageView.setImageResource(resId);
    }

    public Drawable getImageViewDrawable() {
        // Returns whatever drawable the icon currently holds, or null if it has none.
        return imageView.getDrawable();
    }

    public void setContent(CharSequence content) {
        tvContent.setText(content);
    }

    public void setContentColor(int color) {
        tvContent.setTextColor(color);
    }

}
