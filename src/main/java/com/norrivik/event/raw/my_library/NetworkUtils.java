/*
 * Reports whether the device's active network is connected, writing a debug log line for each
 * outcome.
 */
package com.norrivik.event.raw.my_library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";


    /**
     * Returns true when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, such as in airplane
        // mode.
        if (netInfo == null) {
            Log.d(TAG, "no internet connection");
            return false;
        } else {
            if (netInfo.isConnected())
                Log.d(TAG, " internet connection available...");
            else
                Log.d(TAG, " internet connection");
            // A network can be present but not yet connected, and in that case this returns false.
            return netInfo.isConnected();
        }
    }

}
