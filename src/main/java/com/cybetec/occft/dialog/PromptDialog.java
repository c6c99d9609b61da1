/*
 * Builds its content from the exit layout with the given message and sends both buttons to its own
 * onClick; subclasses such as ExitDialog supply the action as complete.
 */
package com.cybetec.occft.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.util.Complete;

/**
 * Asks a question: OK runs complete, cancel only closes.
 */
public class PromptDialog extends Dialog implements View.OnClickListener {
	private Complete complete;

	public PromptDialog(Context context, String msg, Complete complete) {
		super(context, R.style.dialog);
		this.complete = complete;
		setContentView(R.layout.occft_dialog_exit);
		((TextView) findViewById(R.id.tljr_dialog_exit_msg)).setText(msg);
		findViewById(R.id.tljr_dialog_exit_ok).setOnClickListener(this);
		findViewById(R.id.tljr_dialog_exit_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the action runs, so complete can finish the activity or open another
		// dialog.
		dismiss();
		if (v.getId() == R.id.tljr_dialog_exit_ok) {
			complete.complete();
		}
	}
}
