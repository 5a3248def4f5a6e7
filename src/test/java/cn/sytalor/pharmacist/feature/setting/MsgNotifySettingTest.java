/*
 * Exercises the message notification settings screen against the back end. openLoaded opens a
 * fresh screen and waits for the settings panel. The tests toggle the checkboxes and the
 * reminder-mode picker, then check the stored values in SharedPreferenceUtil and on a newly opened
 * screen. Saving goes over the network, so every stored value is waited for rather than read at
 * once.
 */
package cn.sytalor.pharmacist.feature.setting;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;
import cn.sytalor.widget.dialog.WtMoreOptionDownToUpDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MsgNotifySettingTest extends AppTestBase {

    /** The stand-in's settings (all on) are shown; a switch and the hint mode are each saved, and come back so on reopening. */
    @Test
    public void settingsAreShownChangedAndSaved() throws Exception {
        loginAs("yaoshi01", "123456");
        MsgNotifySettingActivity setting = openLoaded();
        CheckBox message = setting.findViewById(R.id.cb_message_setting);
        TextView hint = setting.findViewById(R.id.tvHintInterval);
        assertTrue(message.isChecked());
        assertTrue(((CheckBox) setting.findViewById(R.id.cb_diagnose_tip_setting)).isChecked());
        assertEquals("未受理订单持续提醒", hint.getText().toString());

        message.performClick();
        // Switching messages off stores "0" under is_notify_on once the save succeeds.
        waitFor(() -> "0".equals(SharedPreferenceUtil.getString("is_notify_on")), 10000);
        setting.findViewById(R.id.flHintInterval).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WtMoreOptionDownToUpDialog);
        RecyclerView options = dialog.findViewById(R.id.recyclerView);
        // The option rows are bound after the dialog appears; both must exist before the first is
        // tapped.
        waitFor(() -> options.getChildCount() == 2, 5000);
        options.getChildAt(0).performClick();
        // Picking an option closes the dialog and updates the label at once, while HINT_MODE only
        // changes after the save.
        assertFalse(dialog.isShowing());
        assertEquals("新订单提醒一次", hint.getText().toString());
        waitFor(() -> "0".equals(SharedPreferenceUtil.getString("HINT_MODE")), 10000);

        MsgNotifySettingActivity again = openLoaded();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_message_setting)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_diagnose_tip_setting)).isChecked());
        assertEquals("新订单提醒一次", ((TextView) again.findViewById(R.id.tvHintInterval)).getText().toString());
    }

    /** A save the stand-in refuses puts the switch back, and the stand-in keeps the old setting. */
    @Test
    public void refusedSaveRevertsTheSwitch() throws Exception {
        loginAs("yaoshi01", "123456");
        MsgNotifySettingActivity setting = openLoaded();
        CheckBox sound = setting.findViewById(R.id.cb_diagnose_tip_setting);
        // The back end refuses the next single save.
        backend.refuseMsgSettingSaves(1);
        sound.performClick();
        // The tap unchecks the box at once; when the refusal arrives the switch is checked again.
        assertFalse(sound.isChecked());
        waitFor(sound::isChecked, 10000);
        // The stored value keeps "1", and a freshly loaded screen shows the switch on.
        assertEquals("1", SharedPreferenceUtil.getString("IS_VISIT_SOUND_ON"));
        assertTrue(((CheckBox) openLoaded().findViewById(R.id.cb_diagnose_tip_setting)).isChecked());
    }

    /**
     * Waits for the panel to become visible, which marks the settings as loaded into a new screen
     * instance.
     */
    private MsgNotifySettingActivity openLoaded() throws Exception {
        MsgNotifySettingActivity setting = open(MsgNotifySettingActivity.class);
        View panel = setting.findViewById(R.id.llMsgSetting);
        waitFor(() -> panel.getVisibility() == View.VISIBLE, 10000);
        return setting;
    }
}
