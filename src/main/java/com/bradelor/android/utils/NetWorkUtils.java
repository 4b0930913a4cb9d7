/*
 * Reports whether Wi-Fi is currently connected, using the ConnectivityManager obtained from the
 * given activity.
 */
package com.bradelor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

/**
 * net work connected
 *
 */
public class NetWorkUtils {

    public static boolean isWifi(Activity activity) {
        ConnectivityManager cmgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

}
