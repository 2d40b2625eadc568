package com.si.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection; setContext gives it the application context.
 */
public class SINetworkReachability {

	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	/**
	 * True when the active network is connected, or when no context was given to check with.
	 */
	public static boolean isNetworkAvailable() {
		if (sContext == null) {
			// Without a context the check cannot be made, so the network is reported available and
			// the load is tried.
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
