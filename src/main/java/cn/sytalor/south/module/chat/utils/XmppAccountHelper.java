/*
 * Converts between XMPP account strings and identifiers with the "user_" or "employee_" prefix,
 * adding or stripping the "@cluster.openfire" suffix. getDomain reads the domain from shared
 * preferences and falls back to that same host.
 */
package cn.sytalor.south.module.chat.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

/**
 * @description Xmpp 帐号与其他标识之间的转换工具
 */
public class XmppAccountHelper {

    public static String ACCOUNT_SUFFIX = "@cluster.openfire";

    /**
     * xmpp 账号是否为用户账号
     */
    public static boolean isUserAccount(@NonNull String acAccount) {
        return acAccount.length() >= 5 && getUserAccountPrefix().equals(acAccount.substring(0, 5));
    }

    public static boolean isDoctorAccount(@NonNull String acAccount) {
        return !TextUtils.isEmpty(acAccount) && acAccount.length() >= 5 && acAccount.startsWith(getDoctorAccountPrefix
                ());
    }

    /**
     * 获取 DoctorId 对应的医生账号
     */
    public static String getDoctorAccount(String doctorId) {
        return String.format("%s%s%s", getDoctorAccountPrefix(), doctorId, ACCOUNT_SUFFIX);
    }

    /**
     * 获取openfire的域
     */
    public static String getDomain() {
        return SharedPreferenceUtil.getString("xmpp_domain",
                "cluster.openfire");
    }

    /**
     * 从 xmppaccount(jid) 中获取 doctorId
     */
    public static String getDoctorIdFromJid(@NonNull String xmppAccount) {
        // 去掉医生账号前缀
        int start = xmppAccount.startsWith(getDoctorAccountPrefix()) ? getDoctorAccountPrefix().length() : 3;
        if (xmppAccount.contains("@")) {
            return  xmppAccount.substring(start, xmppAccount.lastIndexOf("@"));
        }
        return xmppAccount.substring(start);
    }

    public static String getDoctorAccountPrefix() {
        return "employee_";
    }

    public static String getUserAccountPrefix() {
        return "user_";
    }


    /**
     * 注册 Xmpp 账号
     * @param username 账号
     * @param password 密码
     * */
    public static void registerAccount(String username,String password, @NonNull
            AccountRegisterCallBack callBack){
    }


    public interface AccountRegisterCallBack{
        void onResult(boolean registerResult);
    }
}
