/*
 * Keeps at most one notice dialog: showNoticeDlg closes any earlier one before building and
 * showing a dialog with the given text, and stopNoticeDlg dismisses it and forgets it.
 */
package com.cybetec.occft.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cybetec.occft.R;

/**
 * The one notice ("正在加载中...") dialog of the main screen.
 */
public class NoticeDialog extends Dialog {
	private static NoticeDialog noticeDlg;

	private NoticeDialog(Context context, String msg) {
		super(context, R.style.dialog);
		setContentView(R.layout.occft_dialog_loading_icon);
		((TextView) findViewById(R.id.textView1)).setText(msg);
	}

	public static void showNoticeDlg(String msg, Context context) {
		stopNoticeDlg();
		noticeDlg = new NoticeDialog(context, msg);
		noticeDlg.show();
	}

	public static void stopNoticeDlg() {
		if (noticeDlg != null) {
			if (noticeDlg.isShowing()) {
				noticeDlg.dismiss();
			}
			// Cleared even when the dialog is already hidden, so the next show starts from
			// nothing.
			noticeDlg = null;
		}
	}
}
