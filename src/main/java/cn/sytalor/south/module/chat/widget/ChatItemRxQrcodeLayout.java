package cn.sytalor.south.module.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sytalor.photo.ui.PhotoViewActivity;
import cn.sytalor.photo.util.PhotoGlideUtil;
import cn.sytalor.south.module.chat.R;

/**
 * 处方取药二维码
 */
public class ChatItemRxQrcodeLayout extends LinearLayout {

    private ImageView ivQrcode;

    public ChatItemRxQrcodeLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatItemRxQrcodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_rx_qrcode, this, true);
        ivQrcode = (ImageView) findViewById(R.id.ivRxQrcode);
    }

    /**
     * message is the body of the audit-passed message (type 200) it was stored from,
     * "rxId;serviceType;doctorId;orderId;signable;qrcodeUrl[;leaveMessage]". The picture at
     * qrcodeUrl is shown, and a tap shows it full screen. Without that field the card is hidden.
     */
    public void setMessage(Activity activity, String message) {
        String[] strArr = message.split(";");
        if (strArr.length < 6 || TextUtils.isEmpty(strArr[5])) {
            this.setVisibility(GONE);
            return;
        }
        final String qrcodeUrl = strArr[5];
        PhotoGlideUtil.loadImage(activity, qrcodeUrl, ivQrcode);
        this.setOnClickListener(view -> PhotoViewActivity.simple(activity, qrcodeUrl));
    }
}
