/*
 * Card for a doctor inside a chat item, built from a semicolon-separated message. setMessage
 * splits the payload and reads fields at fixed positions. It then either fills the avatar, name,
 * title/department and hospital rows and makes the card open the doctor detail screen, or hides
 * the card. The card is hidden when the payload is too short or its visibility field is not "1".
 */
package cn.sytalor.south.module.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.photo.util.PhotoGlideUtil;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.feature.DepartmentDoctorDetailActivity;
import cn.sytalor.south.module.chat.utils.Base64Encoder;

/**
 * 咨询的医生行
 */
public class ChatItemDoctorInfoLayout extends RelativeLayout {

    private ImageView ivDoctorAvatar;
    private TextView tvDoctorName;
    private TextView tvDoctorOtherInfo; // 头衔、科室
    private TextView tvHospital;  // 医院名称

    public ChatItemDoctorInfoLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatItemDoctorInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor nothing is inflated, so the child view fields stay null there.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_doctor_info, this, true);
        ivDoctorAvatar = (ImageView) findViewById(R.id.ivDoctorAvatar);
        tvDoctorName = (TextView) findViewById(R.id.tvDoctorName);
        tvDoctorOtherInfo = (TextView) findViewById(R.id.tvDoctorOtherInfo);
        tvHospital = (TextView) findViewById(R.id.tvHospital);
    }

    public void setMessage(Activity activity, String message) {
        String doctorId, avatarUrl, doctorName, hospitalName, doctorTitle, department, visible;
        String[] strArr = message.split(";");
        // Ten fields are needed because the highest index read is 9; indexes 0, 1 and 3 are not
        // used. String.split drops trailing empty strings, so a payload ending in empty fields can
        // count fewer than ten.
        if (strArr.length < 10) {
            this.setVisibility(GONE);
            return;
        }
        doctorId = strArr[2];
        avatarUrl = strArr[4];
        doctorName = strArr[5];
        hospitalName = strArr[6];
        doctorTitle = strArr[7];
        department = strArr[8];
        visible = strArr[9];
        if ("1".equals(visible)) {
            // 加载医生头像
            Base64Encoder base64Encoder = Base64Encoder.getInstance();
            // The avatar field holds a Base64-encoded URL, which is decoded before it is loaded as
            // a circular image.
            String decodeBase64 = base64Encoder.decode(avatarUrl);
            PhotoGlideUtil.loadCirclePatientAvatar(
                    activity,
                    decodeBase64,
                    ivDoctorAvatar
            );
            // 加载医生姓名
            tvDoctorName.setText(doctorName);
            // 加载医生头衔、科室
            String doctorOtherInfo;
            // Example: title "Chief" with department "Cardiology" gives "Cardiology / Chief". If
            // only one is present, that one is shown alone. If both are empty, the empty
            // department is shown.
            if (TextUtils.isEmpty(doctorTitle)) {
                doctorOtherInfo = department;
            } else {
                if (!TextUtils.isEmpty(department)) {
                    doctorOtherInfo = department + " / " + doctorTitle;
                } else {
                    doctorOtherInfo = doctorTitle;
                }
            }
            // 加载医院
            tvHospital.setText(hospitalName);
            tvDoctorOtherInfo.setText(doctorOtherInfo);
            // The listener captures this call's activity and doctorId, and a later setMessage
            // replaces it. Nothing here sets the view back to VISIBLE, so a caller reusing a
            // hidden view must do that itself.
            this.setOnClickListener(view -> {
                DepartmentDoctorDetailActivity.toDetail(activity, doctorId);
            });
        } else {
            this.setVisibility(GONE);
        }
    }
}
