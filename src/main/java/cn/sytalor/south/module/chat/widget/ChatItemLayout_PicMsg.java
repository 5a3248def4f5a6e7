/*
 * Image chat item using a right- or left-hand layout by sender. setMessage parses a semicolon
 * payload into a local path, thumbnail URL and source URL, depending on field count and sender. It
 * stores all three as view tags, then loads the local file if it exists, or else the source URL.
 */
package cn.sytalor.south.module.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sytalor.photo.util.PhotoGlideUtil;
import cn.sytalor.south.module.chat.R;

import java.io.File;

public class ChatItemLayout_PicMsg extends FrameLayout {

    private Context context;

    private boolean isFromMe;
    private ImageView ivImg;

    public ChatItemLayout_PicMsg(Context context, boolean isFromMe) {
        super(context);
        init(context, isFromMe);
    }

    public ChatItemLayout_PicMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML constructor always treats the image as sent by the user.
        init(context, true);
    }

    private void init(Context context, boolean isFromMe) {
        this.context = context;
        this.isFromMe = isFromMe;
        if (isInEditMode()) {
            return;
        }
        int layoutId;
        if (isFromMe) {
            layoutId = R.layout.widget_layout_chat_pic_msg_right;
        } else {
            layoutId = R.layout.widget_layout_chat_pic_msg_left;
        }
        LayoutInflater.from(context).inflate(layoutId, this, true);
        ivImg = (ImageView) findViewById(R.id.pic_imageView);
    }

    public void setImage(String url) {
        PhotoGlideUtil.loadImage(
                context,
                url,
                ivImg
        );
    }

    public void setMessage(Activity activity, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String localPath = null;
        String thumbUrl = null;
        String sourceUrl = null;
        String[] strArr = message.split(";");
        // For own messages: 1 field is a local path, 2 are thumb and source, 3 are local, thumb
        // and source. Other senders' messages accept only 2 or 3 fields. Any other count leaves
        // all three null.
        if (isFromMe) {

            if (strArr.length == 1) {
                localPath = strArr[0];
            } else if (2 == strArr.length) {

                thumbUrl = strArr[0];
                sourceUrl = strArr[1];
            } else if (strArr.length == 3) {

                localPath = strArr[0];
                thumbUrl = strArr[1];
                sourceUrl = strArr[2];
            }
        } else {
            if (strArr.length == 3) {

                localPath = strArr[0];
                thumbUrl = strArr[1];
                sourceUrl = strArr[2];
            } else if (2 == strArr.length) {

                thumbUrl = strArr[0];
                sourceUrl = strArr[1];
            }
        }

        // The tags are written on every call, nulls included, so values from an earlier bind are
        // replaced.
        setTag(R.id.pic_local, localPath);
        setTag(R.id.pic_thumb_url, thumbUrl);
        setTag(R.id.pic_source_url, sourceUrl);

        File imgFile = null;
        if (!TextUtils.isEmpty(localPath)) {
            imgFile = new File(localPath);
        }

        if ((null != imgFile) && imgFile.exists()) {
            setImage("file://" + localPath);
        } else {
            if (!TextUtils.isEmpty(sourceUrl)) {
                setImage(sourceUrl);
            }
        }

    }
}
