/*
 * Manages the chat (XMPP) account stored in shared preferences and starts or stops the chat
 * service. isRegistered reads a stored flag. When the flag is unset, it starts one registration
 * request, guarded by the static isRegistering flag. The request's callback clears that flag,
 * derives and stores the credentials through saveAccountInfo, and only then starts the service.
 * stopService does not stop the service itself; it sends a broadcast with a shutdown action.
 */
package cn.sytalor.south.module.chat.utils;

import android.content.Intent;
import android.text.TextUtils;

import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.core.util.CoreToastUtil;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.wind.lib.basic.BasicLibApp;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;
import cn.sytalor.south.wind.lib.basic.util.StringToMD5;

/**
 * Xmpp协议相关
 */
public class XmppOperationUtil {

    private static final String TAG = XmppOperationUtil.class.getSimpleName();
    /**
     * Process-wide and not persisted. isRegistered and the registration callback share it, so
     * repeated checks while a request is in flight show a toast instead of sending another
     * request.
     */
    private static boolean isRegistering = false;

    public static String getAccount() {
        return SharedPreferenceUtil.getString("XMPP_ACCOUNT", "");
    }

    public static String getPwd() {
        return SharedPreferenceUtil.getString("XMPP_PASSWORD", "");
    }

    /**
     * 拉起聊天服务
     */
    public static void startService() {
        Intent intent = new Intent(BasicLibApp.mApplication, XMPPService.class);
        intent.setAction("cn.sytalor.ep.action.BOOTUP_XMPP");
        BasicLibApp.mApplication.startService(intent);
    }

    /**
     * 关闭聊天服务
     */
    public static void stopService() {
        BasicLibApp.mApplication.sendBroadcast(new Intent("cn.sytalor.ep.action.SHUTDOWN_XMPP"));
    }

    /**
     * 保存xmpp账号信息
     */
    public static void saveAccountInfo() {
        // These reads use the overload without a default. TextUtils.isEmpty treats null and "" the
        // same, so either result leads to regeneration.
        String xmppAccount = SharedPreferenceUtil.getString("XMPP_ACCOUNT");
        String xmppPwd = SharedPreferenceUtil.getString("XMPP_PASSWORD");
        // 账号信息为空才重新写入
        if (TextUtils.isEmpty(xmppAccount) || TextUtils.isEmpty(xmppPwd)) {
            // The account is a prefix plus the stored portal id. The password is the upper-cased
            // MD5 of that account string, so both can be rebuilt from the portal id alone. If MD5
            // returns null, the password becomes empty.
            xmppAccount = XmppAccountHelper.getDoctorAccountPrefix() + SharedPreferenceUtil.getString("PORTAL_ID", "");
            xmppPwd = StringToMD5.string2MD5(xmppAccount);
            if (xmppPwd != null) {
                xmppPwd = xmppPwd.toUpperCase();
            } else {
                xmppPwd = "";
            }
            CoreLogUtil.d(TAG, String.format("Xmpp:Account=%s", xmppAccount));

            SharedPreferenceUtil.putString("XMPP_ACCOUNT", xmppAccount);
            SharedPreferenceUtil.putString("XMPP_PASSWORD", xmppPwd.trim());
            // The registered flag is set only when credentials are written here. If both were
            // already stored, the flag is left as it was.
            SharedPreferenceUtil.putBoolean("XMPP_IS_REGISTER", true);
        }
    }

    /**
     * 重置注册状态
     */
    public static void clearAccountInfo() {
        // Resets only the in-memory in-flight flag. The stored account, password and registered
        // flag are kept.
        isRegistering = false;
    }

    /**
     * 是否已注册获取聊天账号信息
     */
    public static boolean isRegistered() {
        // Returns the flag as read on entry. The call that triggers registration therefore still
        // returns false, and the caller must check again later.
        boolean isRegister = SharedPreferenceUtil.getBoolean("XMPP_IS_REGISTER", false);
        if (!isRegister) {
            if (isRegistering) {
                CoreToastUtil.showShort(R.string.Registering);
            } else {
                isRegistering = true;
                CoreToastUtil.showShort(R.string.HaveNoXmppAccount);
                registerAccount(SharedPreferenceUtil.getString("PORTAL_ID", ""));
            }
        }
        return isRegister;
    }

    /**
     * 申请获取聊天账号信息
     */
    public static void registerAccount(String portalId) {
        // The callback resets isRegistering on both outcomes, so the next isRegistered call can
        // retry after a failure. Credentials are saved before startService runs.
        XmppAccountHelper.registerAccount("", portalId, success -> {
            isRegistering = false;
            if (success) {
                saveAccountInfo();
                startService();
            } else {
                CoreToastUtil.showShort("注册聊天账号失败");
            }
        });
    }
}
