/*
 * A bottom dialog for writing a comment on the news shown by a DetailNewsFragment. Sending checks,
 * in order, a 15-second gap since the last successful comment, a non-empty text and a logged-in
 * user. It then posts the comment with the news id, time prefix and sp. The reply is handled on
 * the fragment's handler. Any reply other than "-1" counts as success: the dialog closes, the
 * fragment reloads its comments, the keyboard is toggled away and the send time is stored on the
 * activity.
 */
package com.cybetec.tljr.news.fragment;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.tljr.news.NewsActivity;

/**
 * One listener handles both the back image and the send button, telling them apart by view id.
 */
class SpeakDialog extends Dialog implements View.OnClickListener {

	private NewsActivity activity;
	private EditText et;

	private DetailNewsFragment fragment_NewsDetails;

	public SpeakDialog(NewsActivity activity, DetailNewsFragment fragment_NewsDetails) {
		super(activity, R.style.dialog);
		this.activity = activity;
		this.fragment_NewsDetails = fragment_NewsDetails;
		setContentView(R.layout.tljr_dialog_speak);
		// Touches outside do not close it, so typed text is not lost by accident. It closes
		// through the back image or after a successful send.
		setCanceledOnTouchOutside(false);
		init();
		windowDeploy();
	}

	/**
	 * Removing the decor padding and using MATCH_PARENT width makes the dialog span the full
	 * screen width, with height fitting its content.
	 */
	public void windowDeploy() {
		Window win = getWindow();
		win.setWindowAnimations(R.style.speakdialog_bottom);
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	private void init() {
		findViewById(R.id.tljr_img_speak_fanhui).setOnClickListener(this);
		findViewById(R.id.tljr_btn_speak).setOnClickListener(this);
		et = (EditText) findViewById(R.id.tljr_et_speak_msg);
	}

	private void speak() {
		// The last send time is stored on the activity and set only after a successful send, so a
		// failed send does not start the 15000 ms wait.
		if (System.currentTimeMillis() - activity.PUBLISH_COMMENT_TIME < 15000) {
			activity.showToast("太快了，休息下吧");
			return;
		}
		String s = et.getText().toString().trim();
		if (s.equals("")) {
			activity.showToast("请输入评论内容");
		} else if (MyApplication.getInstance().self == null) {
			activity.showToast("未登录或注册无法完成操作");
			activity.login();
		} else {
			// Only the comment text and nickname are URI-encoded. The ids, time prefix and sp go
			// into the body as they are.
			String params = "comment=" + android.net.Uri.encode(s) + "&pId="
					+ MyApplication.getInstance().self.getId() + "&nId="
					+ fragment_NewsDetails.news.getId() + "&timeKey="
					+ fragment_NewsDetails.news.getTime().substring(0, 13)
					+ "&sp=" + fragment_NewsDetails.news.getLetterSpecies()
					+ "&type=1&name="
					+ android.net.Uri.encode(MyApplication.getInstance().self.getNickName());
			Log.i("NewsDetails", "http://203.0.113.10:8080/"
					+ "QhWebNewsServer/news/comment?" + params);
			HttpRequest.sendPost("http://203.0.113.10:8080/"
					+ "QhWebNewsServer/news/comment", params, new HttpRevMsg() {

				@Override
				public void revMsg(final String msg) {
					// Posting to the fragment's handler runs the toast, dismiss and comment reload
					// on that handler's thread, not on the callback's thread.
					fragment_NewsDetails.handler.post(new Runnable() {
						@Override
						public void run() {
							// The reply "-1" is the only failure case. On failure the dialog and
							// its text stay for another try.
							if (msg.equals("-1")) {
								activity.showToast("发送失败，请稍后再试");
							} else {
								activity.showToast("发送评论成功");
								dismiss();
								fragment_NewsDetails.getNewsComment();
								InputMethodManager imm = (InputMethodManager) activity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
								activity.PUBLISH_COMMENT_TIME = System
										.currentTimeMillis();
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tljr_img_speak_fanhui:
			dismiss();
			break;
		case R.id.tljr_btn_speak:
			speak();
			break;
		}
	}
}
