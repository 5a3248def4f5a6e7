/*
 * Tests the device brand in Build.BRAND with exact, case-sensitive equality, so "xiaomi" or "VIVO"
 * would not match.
 */
package cn.sytalor.south.module.chat.consts;

import android.os.Build;

public class MobileBrandConstant {

    public static final String TYPE_XIAOMI = "Xiaomi";

    public static final String TYPE_VIVO = "vivo";

    public static boolean isXiao() {
        return TYPE_XIAOMI.equals(Build.BRAND);
    }

    public static boolean isVivo() {
        return TYPE_VIVO.equals(Build.BRAND);
    }
}
