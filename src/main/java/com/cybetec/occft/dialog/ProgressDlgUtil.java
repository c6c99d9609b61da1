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
		Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.occft_dialog_loading_icon);
		TextView text = (TextView) dialog.findViewById(R.id.textView1);
		if (msg == null || msg.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(msg);
		}
		dialog.show();
		progressDlg = dialog;
	}

	/** Also called from the threads that deliver answers: Dialog.dismiss() posts itself to the dialog's thread. */
	public static void stopProgressDlg() {
		Dialog dialog = progressDlg;
		progressDlg = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
