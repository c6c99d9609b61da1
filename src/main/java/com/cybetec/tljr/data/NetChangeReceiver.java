package com.cybetec.tljr.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cybetec.occft.main.MainActivity;

/**
 * Hears network changes while the app runs: sets Constent.netType again, as InitData does at
 * start, and tells MainActivity (message 1000).
 */
public class NetChangeReceiver extends BroadcastReceiver {
	public static NetChangeReceiver instance;
	private MainActivity main;

	/** Registers the one receiver with main (MainActivity unregisters it in onDestroy). */
	public static NetChangeReceiver getInstance(MainActivity main) {
		if (instance == null) {
			instance = new NetChangeReceiver();
		}
		instance.main = main;
		main.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		InitData.initNetType(context);
		main.showMessage(1000, "");
	}
}
