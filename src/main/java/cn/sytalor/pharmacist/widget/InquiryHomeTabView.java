/*
 * Compound tab button for the bottom bar of the inquiry home screen. It inflates a layout holding
 * an icon, a title and a badge, reads the title, icon and text colour from XML attributes, and
 * offers chainable setters. One badge view serves as both a numeric message count and a small red
 * dot. setMessageCount and showNewTips each reshape it, so whichever ran last decides how it
 * looks.
 */
package cn.sytalor.pharmacist.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.core.util.CoreViewUtil;
import cn.sytalor.pharmacist.R;

/**
 * 问诊首页:底部的栏目切换按钮组合控件
 */
public class InquiryHomeTabView extends LinearLayout {

    private Context mContext;
    private ImageView tabIcon;
    private TextView tabTitle;
    /**
     * Shared by the count badge and the red dot; the methods below switch its size and background
     * between the two.
     */
    private TextView tabCount;

    public InquiryHomeTabView(Context context) {
        super(context);
        this.mContext = context;
        initControlView(mContext, null);
    }

    public InquiryHomeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initControlView(mContext, attrs);
    }

    private void initControlView(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's children directly, so the three
        // lookups below find them. The lookups must run before any setter is used.
        View.inflate(context, R.layout.layout_inquiry_tab_view, this);
        tabIcon = CoreViewUtil.getView(this, R.id.tab_icon);
        tabCount = CoreViewUtil.getView(this, R.id.tab_count);
        tabTitle = CoreViewUtil.getView(this, R.id.tab_title);
        // A view built in code has no attributes, so the title, icon and colour stay as the layout
        // defines them.
        if (attrs == null) {
            return;
        }
        TypedArray attributeValue = context.obtainStyledAttributes(attrs,
                R.styleable.InquiryHomeTabView);
        String titleValue = attributeValue
                .getString(R.styleable.InquiryHomeTabView_ihtTitle);
        Drawable iconValue = attributeValue.getDrawable(R.styleable.InquiryHomeTabView_ihtIcon);
        ColorStateList textColorValue = attributeValue.getColorStateList(R.styleable.InquiryHomeTabView_ihtTextColor);
        // The values have already been copied out, so the array can be recycled before they are
        // applied.
        attributeValue.recycle();
        // A missing ihtTextColor gives null, which setTabTextColor ignores, so the layout's colour
        // stays. A missing icon gives null, which clears the image.
        setTabTitle(titleValue).setTabIcon(iconValue).setTabTextColor(textColorValue);
    }

    /**
     * 设置Tab文字.
     */
    public InquiryHomeTabView setTabTitle(String title) {
        tabTitle.setText(title);
        return this;
    }

    /**
     * 设置字体颜色ID
     */
    public InquiryHomeTabView setTextColor(int colorId) {
        // colorId is a colour resource id. It is resolved as a state list, so any per-state
        // colours in that resource apply.
        tabTitle.setTextColor(ContextCompat.getColorStateList(mContext, colorId));
        return this;
    }

    /**
     * 设置字体颜色
     */
    public InquiryHomeTabView setTabTextColor(ColorStateList colorValue) {
        if (colorValue != null) {
            tabTitle.setTextColor(colorValue);
        }
        return this;
    }

    /**
     * 设置Tab按钮.
     */
    public InquiryHomeTabView setTabIcon(int drawableId) {
        tabIcon.setImageResource(drawableId);
        return this;
    }

    /**
     * 设置Tab按钮
     */
    public InquiryHomeTabView setTabIcon(Drawable tabIcon) {
        this.tabIcon.setImageDrawable(tabIcon);
        return this;
    }

    /**
     * 设置新消息数量
     */
    public void setMessageCount(int count) {
        // Zero or a negative count hides the badge, but its text, size and background are still
        // updated below.
        if (count > 0) {
            tabCount.setVisibility(View.VISIBLE);
        } else {
            tabCount.setVisibility(View.GONE);
        }
        // Resets the size and background in case showNewTips has switched it to the red point.
        tabCount.setMinWidth((int) CoreViewUtil.calcDp2Px(16));
        tabCount.setMaxWidth(Integer.MAX_VALUE);
        tabCount.setMinHeight((int) CoreViewUtil.calcDp2Px(16));
        tabCount.setMaxHeight(Integer.MAX_VALUE);
        tabCount.setBackgroundResource(R.drawable.bg_new_message);
        tabCount.setText(String.valueOf(count));
    }

    /**
     * 显示新消息提醒小红点
     */
    public void showNewTips() {
        if (android.view.View.GONE == tabCount.getVisibility()) {
            tabCount.setVisibility(android.view.View.VISIBLE);
        }
        // setWidth and setHeight fix both the minimum and the maximum at 5dp. This is why
        // setMessageCount must reset the maximum sizes before a count can show again.
        tabCount.setWidth((int) CoreViewUtil.calcDp2Px(5));
        tabCount.setHeight((int) CoreViewUtil.calcDp2Px(5));
        tabCount.setBackgroundResource(R.drawable.shape_red_point);
    }

    /**
     * 隐藏新消息提醒小红点
     */
    public void hideNewTips() {
        // Only hides the badge. The 5dp size stays until setMessageCount restores it.
        if (tabCount.getVisibility() == View.VISIBLE) {
            tabCount.setVisibility(View.GONE);
        }
    }

}
