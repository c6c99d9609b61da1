package com.cybetec.occft.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cybetec.occft.R;

/**
 * Asks before leaving: OK finishes the activity, cancel only closes.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {
	private Activity activity;

	public ExitDialog(Activity activity) {
		super(activity, R.style.dialog);
		this.activity = activity;
		setContentView(R.layout.occft_dialog_exit);
		((TextView) findViewById(R.id.tljr_dialog_exit_msg)).setText("确定要退出吗？");
		findViewById(R.id.tljr_dialog_exit_ok).setOnClickListener(this);
		findViewById(R.id.tljr_dialog_exit_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.tljr_dialog_exit_ok) {
			activity.finish();
		}
	}
}
