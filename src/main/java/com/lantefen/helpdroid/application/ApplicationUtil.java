package com.lantefen.helpdroid.application;

import android.content.Context;
import android.content.Intent;

public class ApplicationUtil {

	/**
	 * Restart the application: its launcher activity starts in a new task that replaces the old.
	 */
	public static void restartApplication(Context context) {
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
