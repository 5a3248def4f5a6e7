// Stand-in for LutoSystemBar (com.chenyk.lutobarlib), not served by any registry here:
// only the members this project calls.
package com.chenyk.lutobarlib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity (Android 5.0 and later): either a colour darkened by a
 * black veil of the given alpha, or, with translucentForImageView, a see-through bar that the
 * content draws under (the view given, if any, is moved down by the bar's height).
 */
public class LutoSystemBar {

    private LutoSystemBar() {
    }

    public static class Builder {

        private final Activity mActivity;
        private int mColor = Color.BLACK;
        private int mAlpha = 0;
        private boolean mTranslucent;
        private View mOffsetView;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setStatusBarColorRes(@ColorRes int colorRes) {
            mColor = mActivity.getResources().getColor(colorRes);
            return this;
        }

        /**
         * 0 (the default) leaves the colour as it is, 255 makes it black.
         */
        public Builder setStatusBarAlpha(int alpha) {
            mAlpha = alpha;
            return this;
        }

        public Builder translucentForImageView(View offsetView) {
            mTranslucent = true;
            mOffsetView = offsetView;
            return this;
        }

        public void build() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            Window window = mActivity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (mTranslucent) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(Color.argb(mAlpha, 0, 0, 0));
                offsetByStatusBar();
            } else {
                window.setStatusBarColor(darken(mColor, mAlpha));
            }
        }

        private void offsetByStatusBar() {
            if (mOffsetView == null) {
                return;
            }
            ViewGroup.LayoutParams params = mOffsetView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin += getStatusBarHeight();
                mOffsetView.setLayoutParams(params);
            }
        }

        private int getStatusBarHeight() {
            int resId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return resId > 0 ? mActivity.getResources().getDimensionPixelSize(resId) : 0;
        }

        private static int darken(int color, int alpha) {
            if (alpha == 0) {
                return color;
            }
            float a = 1 - alpha / 255f;
            return Color.argb(255,
                    (int) (Color.red(color) * a + 0.5),
                    (int) (Color.green(color) * a + 0.5),
                    (int) (Color.blue(color) * a + 0.5));
        }
    }
}
