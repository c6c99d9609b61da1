package com.cybetec.occft.dialog;

import android.app.Activity;

import com.cybetec.occft.util.Complete;

/**
 * Asks before leaving: OK finishes the activity, cancel only closes.
 */
public class ExitDialog extends PromptDialog {

	public ExitDialog(final Activity activity) {
		super(activity, "确定要退出吗？", new Complete() {
			@Override
			public void complete() {
				activity.finish();
			}
		});
	}
}
