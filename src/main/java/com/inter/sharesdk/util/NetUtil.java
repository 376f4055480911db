/*
 * Reports whether Wi-Fi or mobile data is connected or connecting by asking ConnectivityManager
 * for each network type. isNetConnected combines the two checks.
 */
package com.inter.sharesdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	/**
     * check the network is wifi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo means the device lacks that network type; a link that is still
        // connecting also counts as true.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * check network is mobile
     */
    public static boolean isMobile(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static boolean isNetConnected(Context context) {
        // Mobile is queried only when Wi-Fi reports false; other network types, such as Ethernet,
        // are not checked and yield false.
        return isWifi(context) || isMobile(context);
    }
}
