/*
 * Draws a row of equal-width text tabs, one per page of a ViewPager's adapter, and keeps the
 * highlighted tab in step with the pager. setViewPager builds the tabs and subscribes this view as
 * a page-change listener. onPageSelected recolours the tabs and records mSelectedIndex, which
 * dispatchDraw reads to paint a line under that tab. Tabs are built only in setViewPager, so a
 * later change in the adapter's count shows only after it is called again.
 */
package cn.sytalor.pharmacist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.pharmacist.R;

/**
 * Tab strip for a ViewPager: one equal-width tab per page, titled by the adapter's page title. A
 * tap selects that page; the selected tab is drawn in the main colour with a line under it.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    /**
     * -1 means no tab is highlighted; dispatchDraw skips the line for any index outside the
     * current children.
     */
    private int mSelectedIndex = -1;
    private final int mSelectedColor;
    private final int mNormalColor = Color.parseColor("#666666");
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mIndicatorHeight;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mSelectedColor = ContextCompat.getColor(context, R.color.colorMain);
        mIndicatorPaint.setColor(mSelectedColor);
        // Line thickness is 2dp in pixels, for example 6px at density 3.
        mIndicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    }

    /**
     * Builds the tabs from the pager's current adapter and follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // Unsubscribes from the previous pager so its page changes stop recolouring these tabs.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tabs are made and no line is drawn.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(mNormalColor);
            final int position = i;
            // Reads the field at tap time, so it drives the pager set by the latest setViewPager.
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(this);
        mSelectedIndex = -1;
        // Highlights the pager's current page right away, since no selection event arrives for it.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Highlights the tab at position.
     */
    @Override
    public void onPageSelected(int position) {
        mSelectedIndex = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
            ((TextView) child).setTextColor(i == position ? mSelectedColor : mNormalColor);
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSelectedIndex < 0 || mSelectedIndex >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mSelectedIndex);
        // The line spans the selected tab's left and right edges on the bottom edge: with three
        // tabs in a 300px strip and index 1, it runs from x 100 to 200.
        canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
    }
}
