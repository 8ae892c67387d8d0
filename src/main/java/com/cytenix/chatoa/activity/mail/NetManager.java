/*
 * Checks whether the device has an active, connected network before mail work is started.
 */
package com.cytenix.chatoa.activity.mail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetManager {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network at all, so both cases give
        // false.
        return info != null && info.isConnected();
    }
}
