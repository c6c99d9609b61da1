package com.cybetec.occft.wxapi.official.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Hands a text share to one app with ACTION_SEND; toasts when that app is not installed.
 */
class AppShare {

	static void send(Context context, String packageName, String subject, String text, String missing) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setPackage(packageName);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			Toast.makeText(context, missing, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
