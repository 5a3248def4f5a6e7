/*
 * Answers connectivity and location questions for a Context by querying system services on every
 * call, with no cached state. Most checks go through obtainNetworkInfo, which returns the active
 * network or null. Each method treats a missing service, null network or null provider list as no
 * network, or false. getNetworkState folds the active network into one of the private codes.
 * isNetworkAvailable is what AbstractNetWorkOperationObserver uses to detect failures caused by
 * being offline.
 */
package cn.sytalor.http.lib.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

/**
 * Connectivity helpers built on the active network from ConnectivityManager, plus a GPS
 * check.
 */
public class NetWorkStateUtil {
    // 无网络
    private static final int NETWORK_NONE = 0;
    // wifi连接
    private static final int NETWORK_WIFI = 1;
    // 手机网络数据连接类型
    private static final int NETWORK_MOBILE = 2;
    // 以太网数据连接类型
    private static final int NETWORK_ETHERNET = 3;
    // 其他
    private static final int NETWORK_OTHER = 10;


    /**
     * 获得当前的网络状态
     */
    public static int getNetworkState(Context context) {
        // Stays NONE when there is no active network, or when that network is neither connected
        // nor connecting.
        int netWorkState = NETWORK_NONE;
        NetworkInfo networkInfo = obtainNetworkInfo(context);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            // CONNECTING counts too, so a network that is still coming up already reports its
            // type; any other state, such as DISCONNECTED, yields NONE.
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netWorkState = NETWORK_WIFI;

                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    netWorkState = NETWORK_MOBILE;

                } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    netWorkState = NETWORK_ETHERNET;

                } else {
                    // Any other active type, such as TYPE_VPN, falls into the catch-all code 10.
                    netWorkState = NETWORK_OTHER;
                }
            }
        }
        return netWorkState;
    }

    /**
     * 当前是否存在网络
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetAvailable = false;
        NetworkInfo networkInfo = obtainNetworkInfo(context);
        if (networkInfo != null) {
            // Uses isAvailable rather than a connected-state check, so this reports whether
            // connectivity is possible and can be true before the network is actually connected.
            isNetAvailable = networkInfo.isAvailable();
        }
        return isNetAvailable;
    }

    /**
     * 当前设备是否打开GPS
     */
    public static boolean isGpsEnabled(Context context) {
        boolean isOpen = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> accessibleProviders = null;
        if (locationManager != null) {
            // Only enabled providers are listed; GPS must be one of them.
            accessibleProviders = locationManager.getProviders(true);
        }
        // A missing LocationManager leaves the list null, which gives false.
        if (accessibleProviders != null && accessibleProviders.contains(LocationManager.GPS_PROVIDER)) {
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * 当前设备是否打开WIFI
     */
    public static boolean isWifiEnabled(Context context) {
        boolean isOpen = false;
        // Unlike isWifiNetwork, this also requires the CONNECTED state, so a wifi network that is
        // still connecting gives false; the active network is queried again for each condition.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true if the active network is a connected wifi network.
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED
                && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            isOpen = true;

        }
        return isOpen;
    }

    /**
     * 判断是否是Wifi网络
     */
    public static boolean isWifiNetwork(Context context) {
        boolean isWifi = false;
        NetworkInfo networkInfo = obtainNetworkInfo(context);
        // Checks only the type of the active network, not its state.
        if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            isWifi = true;
        }
        return isWifi;

    }

    /**
     * 判断是否是Mobile网络
     */
    public static boolean isMobileNetwork(Context context) {
        boolean isMobile = false;
        NetworkInfo networkInfo = obtainNetworkInfo(context);
        // Checks only the type of the active network, not its state, just as isWifiNetwork does.
        if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            isMobile = true;
        }
        return isMobile;

    }

    /**
     * 获取当前连接的网络
     */
    public static NetworkInfo obtainNetworkInfo(Context context) {
        // Null when the connectivity service is missing or there is no active network; every
        // caller here checks for null before use.
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            //当前网络的连接状态
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return networkInfo;
    }
}
