package com.cybetec.occft.util;

import android.util.Log;

/**
 * Log helper; one switch turns the app's logging off.
 */
public class LogUtil {
	public static boolean isDebug = true;

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
