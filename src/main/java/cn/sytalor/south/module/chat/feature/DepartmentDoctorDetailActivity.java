/*
 * Declares an activity whose static toDetail, taking an id, has an empty body.
 */
package cn.sytalor.south.module.chat.feature;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public class DepartmentDoctorDetailActivity extends AppCompatActivity {
    public static void toDetail(Activity context, String id) {

    }
}
