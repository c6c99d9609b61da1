package com.cybetec.occft.util;

public class APIUtil {

	/**
	 * android 系统的版本api
	 * 
	 * @param apiNo
	 *            操作系统的版本号 api
	 * @return 当前系统版本大于等于所要求的版本
	 */
	public static boolean isSupport(int apiNo) {
		if (android.os.Build.VERSION.SDK_INT >= apiNo) {
			return true;
		} else {
			return false;
		}
	}

}
