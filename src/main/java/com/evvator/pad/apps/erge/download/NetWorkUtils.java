/*
 * Reports whether the device's active network is connected and whether it is Wi-Fi, both read from
 * the system ConnectivityManager.
 */
package com.evvator.pad.apps.erge.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers from ConnectivityManager's active network.
 */
public class NetWorkUtils {

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// With no active network the info is null and the answer is false.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Only the network's type is checked here, not whether it is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
