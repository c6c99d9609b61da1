package com.cybetec.occft.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cybetec.occft.R;

/**
 * The one loading dialog shown while a request runs.
 */
public class ProgressDlgUtil {
	private static Dialog progressDlg;

	public static void showProgressDlg(String msg, Activity activity) {
		stopProgressDlg();
		if (activity.isFinishing()) {
			return;
		}
		progressDlg = new Dialog(activity, R.style.dialog);
		progressDlg.setContentView(R.layout.occft_dialog_loading_icon);
		TextView text = (TextView) progressDlg.findViewById(R.id.textView1);
		if (msg == null || msg.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(msg);
		}
		progressDlg.show();
	}

	public static void stopProgressDlg() {
		if (progressDlg != null) {
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			progressDlg = null;
		}
	}
}
