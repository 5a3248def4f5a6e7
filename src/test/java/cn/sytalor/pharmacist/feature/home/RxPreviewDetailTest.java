/*
 * Drives the prescription preview screen against the test backend. Each test logs in through
 * openMain and reaches RxPreviewDetailActivity, either by tapping an audit-list row or by calling
 * checkRxDetail directly. It then presses pass or reject and checks the toast, whether the screen
 * is finishing and what the backend recorded. The backend's event list grows across the steps of
 * one test, so lastEvent reads whatever the most recent audit call sent.
 */
package cn.sytalor.pharmacist.feature.home;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.pharmacist.feature.rx.RxOrderDetailsActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RxPreviewDetailTest extends HomeTestBase {

    /** A row opens the prescription; its pharmacist passes it, and the list drops it. */
    @Test
    public void passFromTheListAuditsAndTheListDropsIt() throws Exception {
        MainActivity main = openMain();
        // Five rows must be both in the adapter and laid out before row() can find RX1002 by
        // position and click it.
        RecyclerView rv = auditList(main, 5);
        RxPreviewDetailActivity detail = openRow(rv, "RX1002");
        assertEquals("姓名：陈丽", text(detail, R.id.tvName));
        assertEquals("临床诊断：急性上呼吸道感染", text(detail, R.id.tvDiagnose));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rcvDrugInfo)).getAdapter().getItemCount());
        // llBottom is the action bar that holds the pass and reject buttons; it has to be visible
        // for the pass below to mean anything.
        assertTrue(visible(detail, R.id.llBottom));

        detail.findViewById(R.id.tvAuditPass).performClick();
        // Waiting for the screen to close before reading the toast and the event orders the checks
        // so both already exist.
        waitFor(detail::isFinishing, 10000);
        assertEquals("处方审核成功", ShadowToast.getTextOfLatestToast());
        // A pass sends state "7" here; the reject test below expects "8".
        assertEquals("7", lastEvent().get("state").getAsString());
        // The list reloads after the screen closes, so the count is awaited rather than read at
        // once: 5 rows before, 4 after.
        waitFor(() -> rv.getAdapter().getItemCount() == 4, 10000);
    }

    /** Reject asks for a reason: a blank one is refused and nothing is sent; the reason given reaches the order's history. */
    @Test
    public void rejectRefusesABlankReasonAndSendsTheOneGiven() throws Exception {
        MainActivity main = openMain();
        RxPreviewDetailActivity detail = openRow(auditList(main, 5), "RX1001");
        detail.findViewById(R.id.tvAuditNoPass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reason = dialog.findViewById(R.id.etReason);
        // Two spaces check that whitespace counts as blank, not only empty text.
        reason.setText("  ");
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入处方审核不通过理由", ShadowToast.getTextOfLatestToast());
        // A refused reason leaves the dialog open so the pharmacist can type again.
        assertTrue(dialog.isShowing());

        reason.setText("剂量超出说明书范围");
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertFalse(dialog.isShowing());
        waitFor(detail::isFinishing, 10000);
        assertEquals("8", lastEvent().get("state").getAsString());
        // Exactly one recorded event shows the blank attempt sent nothing; only the second confirm
        // reached the backend.
        assertEquals(1, backend.getEvents().size());

        // Opens the full order screen directly to read its history; the first row should carry the
        // pharmacist's name and the reason just typed.
        RxOrderDetailsActivity.showTotalDetails(main, "RX1001");
        RxOrderDetailsActivity order = (RxOrderDetailsActivity) nextScreen(5000);
        waitFor(() -> visible(order, R.id.nlRoot), 10000);
        RecyclerView history = order.findViewById(R.id.rlvRxInfo);
        assertEquals("张敏 审核不通过：剂量超出说明书范围", text(history.getChildAt(0), R.id.tvInfo));
    }

    /**
     * The action bar shows only to the first pharmacist while the prescription waits for audit
     * ("10") and to the second while it waits for review ("12"); one assigned to neither says so.
     */
    @Test
    public void actionBarOnlyForTheAssignedPharmacistAtTheirStage() throws Exception {
        MainActivity main = openMain();
        // Each case is a prescription id, a label giving its state and which pharmacist the
        // logged-in user is on it, and whether llBottom should show; the label doubles as the
        // assertion message.
        String[][] cases = {
                {"RX1001", "10, first", "true"}, {"RX1003", "12, second", "true"}, {"RX1004", "10, second", "false"},
                {"RX1005", "7, first", "false"}, {"RX1008", "10, neither", "false"}};
        for (String[] c : cases) {
            // Clearing earlier toasts lets showedToast see only what this case's screen shows.
            ShadowToast.reset();
            RxPreviewDetailActivity.checkRxDetail(main, c[0]);
            RxPreviewDetailActivity detail = shown((RxPreviewDetailActivity) nextScreen(5000));
            assertEquals(c[1], Boolean.parseBoolean(c[2]), visible(detail, R.id.llBottom));
            // Only RX1008, assigned to neither pharmacist, may show the already-taken toast; every
            // other case must not.
            assertEquals(c[1], c[0].equals("RX1008"), ShadowToast.showedToast("该处方已被其他药师受理"));
            detail.finish();
        }
    }

    /** When the server refuses the audit (done meanwhile elsewhere) its message shows and the screen stays. */
    @Test
    public void auditRefusedByTheServerShowsWhyAndStays() throws Exception {
        RxPreviewDetailActivity detail = openRow(auditList(openMain(), 5), "RX1002");
        // Audits RX1002 on the backend first, so the pass pressed on the open screen finds it
        // already handled.
        backend.auditAs("10001", "RX1002", 0, null);
        detail.findViewById(R.id.tvAuditPass).performClick();
        waitFor(() -> "该处方已被其他药师受理或已审核".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A refused audit leaves the screen open, unlike a successful pass.
        assertFalse(detail.isFinishing());
    }

    /**
     * With no recorded event, get(-1) throws, so call this only after an audit has been awaited.
     */
    private JsonObject lastEvent() {
        List<JsonObject> events = backend.getEvents();
        return events.get(events.size() - 1);
    }
}
