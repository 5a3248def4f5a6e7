package cn.sytalor.south.wind.lib.basic.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * null gives "", any other string is returned as it is.
     */
    public static String handleNullStr(String str) {
        return str == null ? "" : str;
    }
}
