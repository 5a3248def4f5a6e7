/*
 * Declares an AppCompat activity with no members of its own.
 */
package cn.sytalor.south.module.chat.feature;

import android.support.v7.app.AppCompatActivity;

public class ExpertTeamInquiryPayDetailActivity extends AppCompatActivity {

}
