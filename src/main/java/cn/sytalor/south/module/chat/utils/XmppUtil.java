/*
 * Builds upload endpoint URLs from a server base stored in preferences. Also keeps boolean
 * switches per chat account, keyed by a caller-given key. The singleton instance holds no state,
 * and every member shown is static.
 */
package cn.sytalor.south.module.chat.utils;

import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

public final class XmppUtil {

    private static XmppUtil instance = new XmppUtil();

    private XmppUtil() {

    }

    public static XmppUtil getInstance() {
        return instance;
    }

    public static String getFilesUploadUrl() {
        return SharedPreferenceUtil.getString("IM_FILE_SERVER_URL", "http://203.0.113.10:8090/") + "/fms/filesUpload";
    }

    public static String getImagesUplodUrl() {
        return SharedPreferenceUtil.getString("IM_FILE_SERVER_URL", "http://203.0.113.10:8090/") + "/fms/imagesUpload";
    }

    public static void saveNewMessage(String spKey, boolean isOpen) {
        // The key is spKey followed by the current account, so each account keeps its own value.
        // Before an account is stored, the suffix is empty.
        SharedPreferenceUtil.putBoolean(spKey + SharedPreferenceUtil.getString("XMPP_ACCOUNT", ""), isOpen);
    }

    public static boolean isOpenNewMessage(String spKey) {
        // Defaults to true, so a switch never saved reads as on.
        return SharedPreferenceUtil.getBoolean(spKey + SharedPreferenceUtil.getString("XMPP_ACCOUNT", ""), true);

    }

}
