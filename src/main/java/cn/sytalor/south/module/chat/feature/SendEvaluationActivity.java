/*
 * Declares an activity whose static startCurrentAct, taking service log id, doctor id and
 * position, has an empty body.
 */
package cn.sytalor.south.module.chat.feature;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public class SendEvaluationActivity extends AppCompatActivity {

    public static void startCurrentAct(Activity currentAct, String serviceLogId, String doctorId, int position) {

    }

}
