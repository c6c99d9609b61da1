/*
 * Base for the fragment activities, doing the same as BaseActivity: each keeps an entry in
 * MyApplication.activityMap under its class name from onCreate to onDestroy, and gets a short
 * toast and a way to open the login screen.
 */
package com.cybetec.occft.model;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.login.LoginActivity;

/**
 * Base of the app's fragment activities: keeps itself in MyApplication.activityMap while alive.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keyed by class name, so two live instances of one class share a single entry, and
		// destroying either removes it.
		MyApplication.getInstance().activityMap.put(getClass().getName(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().activityMap.remove(getClass().getName());
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** Opens the login screen. */
	public void login() {
		startActivity(new Intent(this, LoginActivity.class));
	}
}
