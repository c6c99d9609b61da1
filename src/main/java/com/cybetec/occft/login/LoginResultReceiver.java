package com.cybetec.occft.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cybetec.occft.main.MainActivity;

/**
 * Hears the login broadcast and refreshes the main screen: My (messages 900-902) and the live
 * product's holdings.
 */
public class LoginResultReceiver extends BroadcastReceiver {
	public static final String ACTION_LOGIN = "com.cybetec.occft.login.LOGIN_RESULT";
	public static LoginResultReceiver instance;
	private MainActivity main;

	/** Registers the one receiver with main (MainActivity unregisters it in onDestroy). */
	public static LoginResultReceiver getInstance(MainActivity main) {
		if (instance == null) {
			instance = new LoginResultReceiver();
		}
		instance.main = main;
		main.registerReceiver(instance, new IntentFilter(ACTION_LOGIN));
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		main.showMessage(900, "");
		main.showMessage(901, "");
		main.showMessage(902, "");
		main.current.initUser();
	}
}
