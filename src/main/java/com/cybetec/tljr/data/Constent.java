package com.cybetec.tljr.data;

import android.content.SharedPreferences;

/**
 * Shared settings of the news part.
 */
public class Constent {
	/** The app's preferences (MyApplication.onCreate). */
	public static SharedPreferences preference;
	/** Type name of the active network ("WIFI", "MOBILE"...), "未知" when offline (InitData). */
	public static String netType = "未知";
	/** Whether the news guide was shown (preference "isNewsGuideToast"). */
	public static int isNewsGuideToast = 0;
	/** Text size of news comments, in sp. */
	public static int ZXFontSize = 15;
	/** When true, news pages load no pictures. */
	public static boolean noPictureMode = false;
}
