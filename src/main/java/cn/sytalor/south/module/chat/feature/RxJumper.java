/*
 * Opens the Rx detail page for an id through H5PageQuickJumpUtil.
 */
package cn.sytalor.south.module.chat.feature;

import android.app.Activity;
import android.content.Context;

import cn.sytalor.south.wind.lib.basic.util.H5PageQuickJumpUtil;

public class RxJumper {
    public static void startAction(Context context, String id) {
        // The jump needs an Activity, so any other Context makes the call do nothing.
        if (context instanceof Activity) {
            H5PageQuickJumpUtil.jumpRxDetailPage((Activity) context, id);
        }
    }

}
