/*
 * Checks that the "订单详情" title menu on the prescription preview opens the order details screen. It
 * then checks that the screen, once loaded, shows the order, the patient, the illness history, the
 * complaint with its images, the drugs and the doctor from the back end's data for RX1001. Opening
 * the list and the row, and reading text and visibility, are done by inherited helpers.
 */
package cn.sytalor.pharmacist.feature.rx;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.home.HomeTestBase;
import cn.sytalor.pharmacist.feature.home.RxPreviewDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RxOrderDetailsTest extends HomeTestBase {

    /** The prescription's title menu "订单详情" opens the full order: order, patient, history of illness, complaint with images, drugs, doctor. */
    @Test
    public void titleMenuOpensTheFullOrder() throws Exception {
        RxPreviewDetailActivity detail = openRow(auditList(openMain(), 5), "RX1001");
        assertEquals("订单详情", text(detail, R.id.tvMenuRight));
        detail.findViewById(R.id.tvMenuRight).performClick();
        RxOrderDetailsActivity order = (RxOrderDetailsActivity) nextScreen(5000);
        // The root view only counts as loaded once it is visible; the fields are read after that.
        waitFor(() -> visible(order, R.id.nlRoot), 10000);
        assertEquals("DD202401001", text(order, R.id.tvOrderNum));
        assertEquals("待审核", text(order, R.id.tvOrderStatus));
        assertEquals("王建国", text(order, R.id.tvPatientName));
        assertEquals("青霉素", text(order, R.id.tvAllergyDrug));
        assertEquals("高血压3年", text(order, R.id.tvGxyStatus));
        assertEquals("否", text(order, R.id.tvHeartDiseasesStatus));
        assertEquals("头晕两周，血压偏高", text(order, R.id.tvMainSuit));
        // One complaint image and one drug row come back for this order.
        assertEquals(1, ((RecyclerView) order.findViewById(R.id.rlvImg)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) order.findViewById(R.id.rlvDrugs)).getAdapter().getItemCount());
        // The prescription info list stays hidden for this order.
        assertEquals(View.GONE, order.findViewById(R.id.rlvRxInfo).getVisibility());
        assertEquals("孙医生", text(order, R.id.tvDoctorName));
    }
}
