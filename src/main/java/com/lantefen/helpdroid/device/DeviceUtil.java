/*
 * Reads device facts from the platform: the ANDROID_ID secure setting, a readable name built from
 * build constants, and whether the connectivity service reports a connected active network.
 */
package com.lantefen.helpdroid.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * @return maker, model and Android version, e.g. "Google Pixel 7 Android 14"
	 */
	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network (null) counts as unavailable, and so does one that exists but is not
		// yet connected.
		return network != null && network.isConnected();
	}
}
