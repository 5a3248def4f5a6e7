/*
 * Declares an activity whose static startCurrentActivity, taking an order id, has an empty body.
 */
package cn.sytalor.south.module.chat.feature;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public class DrugOrderDetailForSignActivity extends AppCompatActivity {
    public static void startCurrentActivity(Activity activity, String orderId) {

    }
}
