/*
 * Declares an activity whose static openIllnessDes, taking a description string, has an empty
 * body.
 */
package cn.sytalor.south.module.chat.feature;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public class IllnessDescriptionActivity extends AppCompatActivity {

    public static void openIllnessDes( Activity currentAct, String des) {

    }
}
