/*
 * Drives the commodity recommendation screen as a logged-in user and checks which items get
 * picked, what the selected list and its counter show, and what list comes back to the caller.
 * openFromHost reaches the screen from MainActivity and waits for the first results. search types
 * a keyword and waits for the screen to settle. recommend confirms the picks and reads the result
 * intent. Every other helper uses aty, and only openFromHost sets it, so each test must call
 * openFromHost first.
 */
package cn.sytalor.pharmacist.feature.recommend;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.south.wind.lib.basic.http.resp.RecommendCommodityItem;
import cn.sytalor.south.wind.lib.basic.util.SelectRecommendCommodityUtil;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;
import cn.sytalor.south.wind.lib.basic.widget.AutoWrapAndLocateLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendCommodityTest extends AppTestBase {

    /**
     * The screen under test; set by openFromHost and shared by the helpers that follow it.
     */
    private RecommendCommodityActivity aty;

    /**
     * Reaches the screen the way the app does, through SelectRecommendCommodityUtil from
     * MainActivity with argument 7, then takes the next activity started.
     */
    private RecommendCommodityActivity openFromHost() throws Exception {
        loginAs("yaoshi01", "123456");
        MainActivity host = open(MainActivity.class);
        SelectRecommendCommodityUtil.selectCommodity(host, 7);
        aty = (RecommendCommodityActivity) nextScreen(5000);
        RecyclerView found = aty.findViewById(R.id.rlvSearch);
        // Waits for six adapter items and more than two laid-out rows, because the tests tap
        // children 0 to 2 directly and getChildAt only returns rows already bound.
        waitFor(() -> found.getAdapter().getItemCount() == 6 && found.getChildCount() > 2, 10000);
        return aty;
    }

    private RecyclerView search(String keyword) {
        EditText et = aty.findViewById(R.id.etSearch);
        et.setText(keyword);
        // Fires the keyboard's search action, which is how the screen starts a search.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = aty.findViewById(R.id.rlvSearch);
        // Settled when the latest dialog is closed and the list is not both shown and awaiting
        // layout; a list that is hidden counts as settled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && !(found.isShown() && found.isLayoutRequested()), 10000);
        return found;
    }

    /**
     * Collects names only from laid-out children, in screen order, so it sees the bound rows and
     * not the whole adapter.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvCommodityName)).getText().toString());
        }
        return names;
    }

    private String count() {
        return ((TextView) aty.findViewById(R.id.tvCommodityCount)).getText().toString();
    }

    /**
     * Taps recommend and accepts the confirmation dialog; the screen must then finish with
     * RESULT_OK and return the picks as the serializable extra "list".
     */
    private List<RecommendCommodityItem> recommend() {
        aty.findViewById(R.id.tvRecommend).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.sytalor.widget.R.id.tv_positive).performClick();
        assertTrue(aty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
        @SuppressWarnings("unchecked")
        List<RecommendCommodityItem> list = (List<RecommendCommodityItem>) shadowOf(aty).getResultIntent().getSerializableExtra("list");
        return list;
    }

    /** Search, pick two, confirm, a search with no hits, then push: the two come back under "list". */
    @Test
    public void searchPickTwoAndRecommend() throws Exception {
        openFromHost();
        RecyclerView found = search("片");
        List<String> picked = names(found);
        // Sorted only for this check, since the order of the two hits is not fixed; picked keeps
        // screen order for the later comparisons.
        assertEquals(Arrays.asList("维生素C咀嚼片 100片", "苯磺酸氨氯地平片 5mg*7片"), picked.stream().sorted().collect(Collectors.toList()));
        found.getChildAt(0).performClick();
        found.getChildAt(1).performClick();
        aty.findViewById(R.id.tvOk).performClick();
        // Confirming the picks hides the search panel.
        assertEquals(View.GONE, aty.findViewById(R.id.llSearch).getVisibility());
        RecyclerView selected = aty.findViewById(R.id.rlvSelected);
        waitFor(() -> !selected.isLayoutRequested(), 5000);
        // The selected list shows the picks in the order they had on screen.
        assertEquals(picked, names(selected));
        assertEquals("已选2个", count());

        // A search with no hits only shows a toast; the selected list stays visible, so the picks
        // survive it.
        search("不存在的药");
        assertEquals("无符合条件的商品", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, selected.getVisibility());

        List<RecommendCommodityItem> list = recommend();
        // The returned items keep the same order as the selected list.
        assertEquals(picked, list.stream().map(RecommendCommodityItem::getName).collect(Collectors.toList()));
    }

    /** A second tap unpicks; only picked results move; unpicking in the selected list recounts and drops it from the result. */
    @Test
    public void selectionRules() throws Exception {
        openFromHost();
        RecyclerView found = aty.findViewById(R.id.rlvSearch);
        View first = found.getChildAt(0);
        ViewGroup tags = first.findViewById(R.id.awlCommodity);
        // The first result carries two tags.
        assertEquals(2, tags.getChildCount());
        // As narrow as its first tag (a long tag on a small screen): that tag heads the first row, the next wraps below it.
        int narrow = tags.getChildAt(0).getMeasuredWidth() + tags.getPaddingLeft() + tags.getPaddingRight();
        // Measures at exactly that width with unbounded height, then lays out, so getRowCount
        // reflects wrapping: one tag plus padding fills the width and the second tag must start a
        // second row.
        tags.measure(View.MeasureSpec.makeMeasureSpec(narrow, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, narrow, tags.getMeasuredHeight());
        assertEquals(2, ((AutoWrapAndLocateLayout) tags).getRowCount());
        assertEquals(tags.getPaddingTop(), tags.getChildAt(0).getTop());
        // Two taps on the same row leave it unchecked.
        first.performClick();
        first.performClick();
        assertFalse(first.findViewById(R.id.ivCheck).isSelected());
        found.getChildAt(1).performClick();
        found.getChildAt(2).performClick();
        assertTrue(found.getChildAt(2).findViewById(R.id.ivCheck).isSelected());

        // Tapping the image opens the product page instead of toggling the pick. In the expected
        // URL, the \Q…\E parts match literally and the part between them is G500 followed by one
        // digit.
        found.getChildAt(1).findViewById(R.id.ivCommodity).performClick();
        Intent goods = shadowOf(app).getNextStartedActivity();
        while (goods.getComponent() == null) goods = shadowOf(app).getNextStartedActivity(); // skips permission requests
        assertTrue(goods.getStringExtra("keyLoadUrl"), goods.getStringExtra("keyLoadUrl").matches(
                "\\Q" + backend.getBaseUrl() + "/nfysH5/productDetail/0000000046/\\EG500\\d/10001\\?token=\\Q"
                        + SharedPreferenceUtil.getString("TOKEN") + "\\E&userId=10001"));

        aty.findViewById(R.id.tvOk).performClick();
        RecyclerView selected = aty.findViewById(R.id.rlvSelected);
        waitFor(() -> !selected.isLayoutRequested(), 5000);
        // Only rows 1 and 2 were picked, so the selected list holds two rows.
        assertEquals(2, selected.getChildCount());
        assertEquals("已选2个", count());
        // Tapping a selected row unchecks it and lowers the counter, but the row stays on screen.
        selected.getChildAt(0).performClick();
        assertEquals("已选1个", count());
        assertFalse(selected.getChildAt(0).findViewById(R.id.ivCheck).isSelected());

        EditText et = aty.findViewById(R.id.etSearch);
        // A keyword of only whitespace is refused with a toast and no search runs.
        et.setText(" ");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        List<RecommendCommodityItem> list = recommend();
        assertEquals(1, list.size());
        // Only the row still checked, the second, comes back.
        assertEquals(names(selected).get(1), list.get(0).getName());
    }
}
