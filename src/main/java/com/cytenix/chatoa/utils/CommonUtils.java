/*
 * Checks for network connectivity through the system ConnectivityManager.
 */
package com.cytenix.chatoa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, as does a network that exists but
		// is not yet connected.
		return info != null && info.isConnected();
	}
}
