/*
 * A tab item for a main tab bar: an icon, a label and a count badge inflated from wt_view_main_tab
 * into this LinearLayout. When built from XML, it reads the text, the icon and a top gap for the
 * label from the WtMainTabView styleable. The setters return this for chaining. The same badge
 * view serves both as a number badge (setMessageCount) and as a small dot (showNewTips), and each
 * of these sets its own size and background.
 */
package cn.sytalor.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.core.util.CoreViewUtil;
import cn.sytalor.widget.R;

public class WtMainTabView extends LinearLayout {

    private Context mContext;
    private ImageView mIvIcon;
    private TextView mTvText;
    private TextView mTvCount;

    public WtMainTabView(Context context) {
        super(context);
        mContext = context;
        initControlView(context, null);
    }

    public WtMainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initControlView(mContext, attrs);
    }

    private void initControlView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.wt_view_main_tab, this);

        mTvText = findViewById(R.id.tv_text);
        mIvIcon = findViewById(R.id.iv_icon);
        mTvCount = findViewById(R.id.tv_count);

        // Built in code with no attributes, the tab keeps the layout's own text and icon.
        if (null == attrs) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WtMainTabView);
        String text = typedArray.getString(R.styleable.WtMainTabView_wt_main_tab_text);
        Drawable icon = typedArray.getDrawable(R.styleable.WtMainTabView_wt_main_tab_icon);
        // The default of -1 keeps the layout margin, because setInterval() ignores values of zero
        // or less.
        int interval = typedArray.getInt(R.styleable.WtMainTabView_wt_main_tab_interval, -1);
        typedArray.recycle();

        setTabText(text);
        setTabIV(icon);
        setInterval(interval);
    }

    public WtMainTabView setTabText(String text) {
        mTvText.setText(text);
        return this;
    }

    public WtMainTabView setInterval(int interval) {
        if (interval > 0) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) mTvText.getLayoutParams();
            // interval is in dp and only the top margin changes: 8 becomes calcDp2Px(8) pixels
            // above the label, and the other margins are kept.
            layoutParams.setMargins(layoutParams.leftMargin, (int) CoreViewUtil.calcDp2Px(interval), layoutParams.rightMargin, layoutParams.bottomMargin);
            mTvText.requestLayout();
        }
        return this;
    }

    public WtMainTabView setTabIv(int tabIvRes) {
        mIvIcon.setImageResource(tabIvRes);
        return this;
    }

    /**
     * A null drawable leaves the current icon in place, unlike setTabIv(int), which always sets
     * the resource.
     */
    public WtMainTabView setTabIV(Drawable tabIV) {
        if (tabIV != null) {
            mIvIcon.setImageDrawable(tabIV);
        }
        return this;
    }

    public WtMainTabView setTextColor(int color) {
        mTvText.setTextColor(color);
        return this;
    }

    /**
     * A count of zero or less hides the badge, but its text and size are still updated. There is
     * no upper cap, so 120 shows as "120".
     */
    public void setMessageCount(int msgCount) {
        if (msgCount > 0) {
            mTvCount.setVisibility(VISIBLE);
        } else {
            mTvCount.setVisibility(GONE);
        }
        // Back from the 5dp dot of showNewTips() to the badge's own size.
        mTvCount.setMinWidth((int) CoreViewUtil.calcDp2Px(16.0F));
        mTvCount.setMaxWidth(Integer.MAX_VALUE);
        mTvCount.setHeight((int) CoreViewUtil.calcDp2Px(16.0F));
        mTvCount.setBackgroundResource(R.drawable.wt_shape_oval_message_num);
        mTvCount.setText(String.valueOf(msgCount));
    }

    /**
     * 显示 new 提示
     */
    public void showNewTips() {
        // Turns the badge into a 5dp red dot with no text change. hideNewTips() only hides it and
        // leaves the size and background as they are; setMessageCount() restores them.
        mTvCount.setVisibility(VISIBLE);
        mTvCount.setWidth((int) CoreViewUtil.calcDp2Px(5.0F));
        mTvCount.setHeight((int) CoreViewUtil.calcDp2Px(5.0F));

        mTvCount.setBackgroundResource(R.drawable.wt_shape_red_point);
    }

    /**
     * 隐藏 new 提示
     */
    public void hideNewTips() {
        // This also hides a number badge set by setMessageCount(), since both use the same view.
        if (mTvCount.getVisibility() == VISIBLE) {
            mTvCount.setVisibility(GONE);
        }
    }

}
