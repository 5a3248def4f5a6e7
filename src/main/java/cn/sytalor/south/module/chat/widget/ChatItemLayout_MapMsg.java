/*
 * Chat item for a location. setMessage takes a semicolon payload and shows two description lines.
 * It loads a static map image built from the coordinates through the AMap static map API. On
 * click, it passes the coordinates and the second description to an external map app for
 * directions.
 */
package cn.sytalor.south.module.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.photo.util.PhotoGlideUtil;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.utils.OpenExternalMapAppUtils;

/**
 * 地图信息类消息
 */

public class ChatItemLayout_MapMsg extends LinearLayout {

    /**
     * Used for image loading in setMapImage. It is set before the edit-mode return, so it is
     * non-null even in the editor.
     */
    private Context context;
    private ImageView ivMapImg;
    private TextView tvMapDescription1;
    private TextView tvMapDescription2;

    public ChatItemLayout_MapMsg(Context context) {
        super(context);
        init(context);
    }

    public ChatItemLayout_MapMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_map_msg, this, true);
        ivMapImg = (ImageView) findViewById(R.id.iv_map);
        tvMapDescription1 = (TextView) findViewById(R.id.tv_map_description_1);
        tvMapDescription2 = (TextView) findViewById(R.id.tv_map_description_2);
    }

    /*
     * 地图
     */
    public void setMapImage(String strMapImage) {
        PhotoGlideUtil.loadCirclePatientAvatar(
                context,
                strMapImage,
                ivMapImg
        );
    }

    /*
     * 地图描述-1
     */
    public void setMapDescription1(String strMapDescription1) {
        tvMapDescription1.setText(strMapDescription1);
    }

    /*
     * 地图描述-2
     */
    public void setMapDescription2(String strMapDescription2) {
        tvMapDescription2.setText(strMapDescription2);
    }

    public void setMessage(Activity activity, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String[] strArr = message.split(";");
        // Five fields are needed (index 4 is read); index 0 is not used. An empty or short payload
        // keeps the earlier content and listener.
        if (strArr.length < 5) {
            return;
        }
        String mapDescription1; //地图描述1
        String mapDescription2; //地图描述2
        String latitudeMap;
        String longitudeMap;
        mapDescription1 = strArr[1];
        mapDescription2 = strArr[2];
        latitudeMap = strArr[3];
        longitudeMap = strArr[4];

        setMapDescription1(mapDescription1);
        setMapDescription2(mapDescription2);
        // The two %s slots are filled in order with fields 3 and 4. Example: "x;Home;Main
        // St;30.1;120.2" gives markers=mid,0xFF0000,A:30.1,120.2. Zoom 12 and size 200*100 are
        // fixed.
        String url = "http://restapi.amap.com/v3/staticmap?markers=mid,0xFF0000,A:%s,%s&zoom=12&size=200*100&key=YOUR_AMAP_KEY";
        url = String.format(url, latitudeMap, longitudeMap);
        setMapImage(url);

        // The first three arguments are passed empty, followed by the coordinates, the second
        // description and the app's name.
        this.setOnClickListener(v -> OpenExternalMapAppUtils.openMapDirection(
                activity,
                "",
                "",
                "",
                latitudeMap,
                longitudeMap,
                mapDescription2,
                activity.getString(R.string.app_name)
        ));
    }
}
