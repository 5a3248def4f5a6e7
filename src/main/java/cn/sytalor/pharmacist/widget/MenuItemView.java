/*
 * Builds a one-line settings row in code: a dark title that takes all spare width, then a grey
 * value and a grey arrow glyph pushed to the right edge, all vertically centred. Both constructors
 * run the same setup, and the title is filled only from the XML attribute read here.
 */
package cn.sytalor.pharmacist.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.pharmacist.R;

/**
 * Settings row: the title (XML attribute app:miTitle) on the left, an optional value on the right
 * (setTvRightText), then an arrow.
 */
public class MenuItemView extends LinearLayout {

    private TextView mTvTitle;
    private TextView mTvRight;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp2px(16);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(dp2px(50));

        mTvTitle = createText(Color.parseColor("#333333"));
        // Width 0 with weight 1 lets the title absorb all leftover space, which keeps the value
        // and arrow flush right; every text is kept to one line.
        addView(mTvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTvRight = createText(Color.parseColor("#999999"));
        addView(mTvRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView tvArrow = createText(Color.parseColor("#999999"));
        tvArrow.setText("›");
        tvArrow.setPadding(dp2px(8), 0, 0, 0);
        addView(tvArrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // attrs is null when the row is built from code, so the title then stays empty.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemView);
            mTvTitle.setText(typedArray.getString(R.styleable.MenuItemView_miTitle));
            typedArray.recycle();
        }
    }

    public void setTvRightText(String text) {
        mTvRight.setText(text);
    }

    private TextView createText(int color) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(color);
        tv.setSingleLine();
        return tv;
    }

    /**
     * The cast drops the fraction: 50dp at density 2.625 is 131.25, giving 131px.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
