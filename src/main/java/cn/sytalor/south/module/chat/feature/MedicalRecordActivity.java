/*
 * Declares an activity with type constants 1 and 2 and a static startAction taking such a type;
 * its body is empty.
 */
package cn.sytalor.south.module.chat.feature;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class MedicalRecordActivity extends AppCompatActivity {

    public static final int TYPE_CHART = 1;
    public static final int TYPE_RX = 2;


    public static void startAction(Context context, int type) {

    }
}
