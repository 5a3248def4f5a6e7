package cn.sytalor.south.module.chat.utils;

import android.content.Context;
import android.text.SpannableString;

/**
 * Text helpers for chat bubbles.
 */
public class XMPPHelper {

    /**
     * Turns a chat text into the text a bubble shows. The app bundles no face (emoticon)
     * pictures, so the text is shown as it was typed; small (face size) has nothing to scale.
     * A null message gives an empty text.
     */
    public static CharSequence convertNormalStringToSpannableString(Context context, String message,
                                                                    boolean small) {
        return new SpannableString(message == null ? "" : message);
    }
}
