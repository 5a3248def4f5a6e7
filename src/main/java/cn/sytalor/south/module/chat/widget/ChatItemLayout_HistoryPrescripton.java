/*
 * Card summarizing a past visit. setMessage splits a semicolon payload into doctor, room, time,
 * visit and patient ids, and a Base64 chief complaint and diagnosis, and writes each text with a
 * fixed label prefix. The kept ids drive the click handler, which opens the visit through RxJumper
 * only once both ids are set.
 */
package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.feature.RxJumper;
import cn.sytalor.south.module.chat.utils.Base64Encoder;

/**
 * 历史处方
 */

public class ChatItemLayout_HistoryPrescripton extends LinearLayout {

    /**
     * Both ids start null and only setMessage sets them, so clicks do nothing until then.
     */
    private String visitId;
    private String patientId;

    TextView tvVisitDoctorName;
    TextView tvVisitRoom;
    TextView tvVisitTime;
    TextView tvChiefComplaint;
    TextView tvDiagnose;

    public ChatItemLayout_HistoryPrescripton(Context context) {
        super(context);
        init(context);
    }

    public ChatItemLayout_HistoryPrescripton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.widget_layout_chat_history_prescription, this, true);
            tvVisitDoctorName = (TextView) findViewById(R.id.tv_visit_doctor_name);
            tvVisitRoom = (TextView) findViewById(R.id.tv_visit_room);
            tvChiefComplaint = (TextView) findViewById(R.id.tv_chief_complaint);
            tvVisitTime = (TextView) findViewById(R.id.tv_visit_time);
            tvDiagnose = (TextView) findViewById(R.id.tv_diagnose);
        }
        // Registered outside the edit-mode check. It reads the id fields at click time, so it
        // always uses the values from the latest setMessage.
        setOnClickListener(v -> {
            if (visitId != null && patientId != null) {
                RxJumper.startAction(context, visitId);
            }
        });
    }

    /*
     * 接诊医生
     */
    public void setDoctorName(String strDoctorName) {
        tvVisitDoctorName.setText(strDoctorName);
    }

    /*
     * 科室
     */
    public void setVisitRoom(String strVisitRoom) {
        tvVisitRoom.setText(strVisitRoom);
    }

    /*
     * 接诊时间
     */
    public void setVisitTime(String strVisitTime) {
        tvVisitTime.setText(strVisitTime);
    }

    /*
     * 主诉
     */
    public void setChiefComplaint(String strChiefComplaint) {
        tvChiefComplaint.setText(strChiefComplaint);
    }

    /**
     * 诊断
     */
    public void setDiagnose(String strDiagnose){
        tvDiagnose.setText(strDiagnose);
    }

    public void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String[] strArr = message.split(";");
        // Seven fields are needed (indexes 0 to 6). An empty or short message leaves the earlier
        // text and ids in place.
        if (strArr.length < 7) {
            return;
        }

        setDoctorName("接诊医生：" + strArr[0]);
        setVisitRoom("科室：" + strArr[1]);
        setVisitTime("接诊时间：" + strArr[2]);
        // patientId only gates the click; only visitId is passed to RxJumper.
        visitId = strArr[3];
        patientId = strArr[4];
        // Fields 5 and 6 are Base64 text, decoded before display.
        setChiefComplaint("主诉：" + Base64Encoder.getInstance().decode(strArr[5]));
        setDiagnose("诊断：" + Base64Encoder.getInstance().decode(strArr[6]));
    }
}
