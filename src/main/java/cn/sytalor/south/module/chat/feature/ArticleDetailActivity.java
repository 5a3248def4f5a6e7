/*
 * Declares an activity whose static startAction takes title, cdn, id, type and content but has an
 * empty body.
 */
package cn.sytalor.south.module.chat.feature;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

public class ArticleDetailActivity extends AppCompatActivity {

    public static void startAction(Activity context, String title, String cdn, String id, String type, String content) {

    }
}
