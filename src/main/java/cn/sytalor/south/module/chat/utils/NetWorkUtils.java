/*
 * Reads the active network from the connectivity service on each call and maps it to a small
 * number, so nothing is cached here.
 */
package cn.sytalor.south.module.chat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as a number: 0 no connection, 1 Wi-Fi, 2 mobile data, 3 any other connection.
 */
public class NetWorkUtils {

    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting is counted as no connection, because
        // isConnected is false.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }
}
