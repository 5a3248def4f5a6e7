/*
 * Checks that MainActivity's message tab lists the 客服 and 系统 groups, each row showing that group's
 * newest message and its time, and that clicking the 系统 row opens MsgCenterDetailActivity titled
 * 系统 with that group's two messages. The list helper finds the RecyclerView on either screen by
 * searching fragment managers. The text helper reads one TextView of a row.
 */
package cn.sytalor.south.wind.lib.basic.feature.msg;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.sytalor.ep.yqw.R;
import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.feature.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MsgCenterTest extends AppTestBase {

    /**
     * If the id is not in the row, findViewById gives null and this throws NullPointerException; a
     * view that is not a TextView throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list of the message tab (its inner fragment) or of the detail screen. */
    private static RecyclerView list(FragmentManager fm) {
        // On the main screen the message tab's list sits inside MsgCenterFragment, so the search
        // goes down into that fragment's child manager.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MsgCenterFragment) return list(f.getChildFragmentManager());
        }
        // With no MsgCenterFragment, the first fragment's view holds the list; an empty fragment
        // list makes get(0) throw.
        return fm.getFragments().get(0).getView().findViewById(R.id.recyclerView);
    }

    /** Tab "消息" lists the 客服 and 系统 groups with their newest message; a row opens that group's messages. */
    @Test
    public void msgTabShowsBothKindsAndOpensDetail() throws Exception {
        loginAs("yaoshi01", "123456");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.mainTabMsg).performClick();
        RecyclerView rows = list(main.getSupportFragmentManager());
        // Rows are read only once exactly two children exist, within a 10000 ms limit.
        waitFor(() -> rows.getChildCount() == 2, 10000);
        View service = rows.getChildAt(0), system = rows.getChildAt(1);
        assertEquals("客服", text(service, R.id.tvMsgName));
        assertEquals("您本周六的线上值班已确认，请准时上线。", text(service, R.id.tvMsgContent));
        assertEquals("系统", text(system, R.id.tvMsgName));
        assertEquals("您有新的处方待审核，请及时处理。", text(system, R.id.tvMsgContent));
        // Only the start of the time is checked: a four-digit year, two-digit month and day, a
        // space, then hours and minutes; anything may follow.
        assertTrue(text(system, R.id.tvMsgTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));

        system.performClick();
        // The cast fails with ClassCastException if the click opened any other activity.
        MsgCenterDetailActivity detail = (MsgCenterDetailActivity) nextScreen(5000);
        assertEquals("系统", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView messages = list(detail.getSupportFragmentManager());
        waitFor(() -> messages.getChildCount() == 2, 5000);
        assertEquals("您有新的处方待审核，请及时处理。", text(messages.getChildAt(0), R.id.tvMsgContent));
        assertEquals("药师端 1.1.0 已发布，请前往更新。", text(messages.getChildAt(1), R.id.tvMsgContent));
    }
}
