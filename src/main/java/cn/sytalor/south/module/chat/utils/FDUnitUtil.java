package cn.sytalor.south.module.chat.utils;

import android.content.Context;

/**
 * Unit conversion for view sizes.
 */
public class FDUnitUtil {

    /**
     * Density-independent pixels to pixels, rounded: 3 dp on a 2.0 density screen gives 6.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
