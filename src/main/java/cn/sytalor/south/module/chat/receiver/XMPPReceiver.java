/*
 * Receives system broadcasts for the chat module. A connectivity change is passed to every
 * NetChangeChangeListener in the static list. Device shutdown or the app's own
 * SHUTDOWN_XMPP_ACTION stops XMPPService. Other actions, including the bootup, avatar and group
 * constants, are only logged here.
 */
package cn.sytalor.south.module.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import cn.sytalor.south.module.chat.services.XMPPService;

import java.util.ArrayList;

public class XMPPReceiver extends BroadcastReceiver {
    static String TAG = "XMPPReceiver";
    public static final String SHUTDOWN_XMPP_ACTION = "cn.sytalor.ep.action.SHUTDOWN_XMPP";
    public static final String BOOTUP_XMPP_ACTION = "cn.sytalor.ep.action.BOOTUP_XMPP";
    public static final String UPDATE_AVATAR_ACTION = "cn.sytalor.ep.action.UPDATE_AVATAR";
    public static final String UPDATE_GROUP_ACTION = "cn.sytalor.ep.action.UPDATE_GROUP";

    /**
     * Static list shared by all receiver instances; on each connectivity broadcast every entry is
     * called in list order.
     */
    public static ArrayList<NetChangeChangeListener> mListeners = new ArrayList<>();

    public interface NetChangeChangeListener {
        void onNetChange();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action = " + action);
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (mListeners.size() > 0) {
                for (NetChangeChangeListener listener : mListeners) {
                    listener.onNetChange();
                }
            }
        } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())
                || SHUTDOWN_XMPP_ACTION.equals(intent.getAction())) {
            Log.i(TAG, "System shutdown, stopping service.");
            // stopService on an explicit intent has no effect if the service is not running.
            Intent service = new Intent(context, XMPPService.class);
            context.stopService(service);
        }
    }

}
