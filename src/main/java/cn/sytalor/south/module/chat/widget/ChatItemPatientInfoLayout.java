package cn.sytalor.south.module.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.feature.IllnessDescriptionActivity;
import cn.sytalor.south.module.chat.utils.Base64Encoder;
import cn.sytalor.south.module.chat.utils.BusinessHelper;

/**
 * 咨询的患者信息行
 */
public class ChatItemPatientInfoLayout extends RelativeLayout {

    private TextView tvPatientName;
    private TextView tvPatientSexAge;
    private TextView tvPatientComplaint;

    public ChatItemPatientInfoLayout(Context context) {
        super(context);
        init(context);
    }

    public ChatItemPatientInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_patient_info, this, true);
        tvPatientName = (TextView) findViewById(R.id.tvPatientInfoName);
        tvPatientSexAge = (TextView) findViewById(R.id.tvPatientInfoSexAge);
        tvPatientComplaint = (TextView) findViewById(R.id.tvPatientInfoComplaint);
    }

    /**
     * message is "name;sex;age;complaint", the complaint Base64-encoded like the free-text fields
     * of the other cards, e.g. "张三;1;30;5aS055eb" shows 张三, "男 30岁" and "主诉：头痛". Sex is
     * "1"/"男" or "2"/"女". Fewer than four fields hide the card. A tap opens the illness
     * description. serviceId, the order of the conversation, is not needed by the card.
     */
    public void setMessage(Activity activity, String message, String serviceId) {
        String[] strArr = message.split(";");
        if (strArr.length < 4) {
            this.setVisibility(GONE);
            return;
        }
        String complaint = Base64Encoder.getInstance().decode(strArr[3]);
        tvPatientName.setText(strArr[0]);
        String sexAge = BusinessHelper.getSexText(strArr[1]);
        String age = BusinessHelper.getAge(strArr[2]);
        if (!TextUtils.isEmpty(age)) {
            sexAge = TextUtils.isEmpty(sexAge) ? age : sexAge + " " + age;
        }
        tvPatientSexAge.setText(sexAge);
        tvPatientComplaint.setText("主诉：" + complaint);
        this.setOnClickListener(view -> IllnessDescriptionActivity.openIllnessDes(activity, complaint));
    }
}
