/*
 * Reports whether an active network exists and is connected.
 */
package com.bm.surveyor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check used before the start-up requests.
 */
public class DetectConnection {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo returns null, which is treated as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
