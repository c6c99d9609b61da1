/*
 * Reports network availability from a shared network-type value: any value other than "未知" counts
 * as connected.
 */
package com.cybetec.tljr.news.store;

import android.content.Context;

import com.cybetec.tljr.data.Constent;

public class ServerUtils {
	public static String Tag;

	public static boolean isConnect(Context context){
		return Constent.netType.equals("未知") ? false : true;
	}
}
