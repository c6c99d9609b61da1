/*
 * Lets the user sign in with name and password, and offers signIn as a static call that AutoLogin
 * also uses. The login button trims both fields; login() rejects an empty one with a toast, shows
 * a progress dialog and calls signIn, whose callback closes the dialog and either finishes the
 * screen or shows the reason. signIn posts a URL-encoded form body. HttpRequest answers on a
 * background thread, so the answer is moved to the main thread through a Handler before it is
 * parsed, app state is set or the callback runs. On success it stores the user, token and
 * credentials, then broadcasts ACTION_LOGIN.
 */
package com.cybetec.occft.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cybetec.occft.MyApplication;
import com.cybetec.occft.R;
import com.cybetec.occft.dialog.ProgressDlgUtil;
import com.cybetec.occft.model.BaseActivity;
import com.cybetec.occft.model.User;
import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.cybetec.occft.util.LogUtil;
import com.cybetec.occft.util.TLUrl;
import com.cybetec.occft.util.Util;
import com.cybetec.tljr.data.Constent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sign in with name and password.
 */
public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	/** Preference keys of the saved credentials (AutoLogin reads them). */
	public static final String KEY_NAME = "name";
	public static final String KEY_PWD = "pwd";

	private EditText et_name;
	private EditText et_pwd;

	/** Result of signIn, given on the main thread; msg is the reason on failure. */
	public interface LoginCallback {
		void onResult(boolean success, String msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.occft_activity_login);
		et_name = (EditText) findViewById(R.id.tljr_et_lname);
		et_pwd = (EditText) findViewById(R.id.tljr_et_lpwd);

		findViewById(R.id.tljr_btn_lfanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tljr_btn_ldenglu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(et_name.getText().toString().trim(), et_pwd.getText().toString().trim());
			}
		});
	}

	private void login(String name, String pwd) {
		// Only the first empty field is reported, so one toast at most.
		if (name.length() == 0) {
			showToast("请输入用户名");
			return;
		}
		if (pwd.length() == 0) {
			showToast("请输入密码");
			return;
		}
		ProgressDlgUtil.showProgressDlg("正在登录...", this);
		signIn(this, name, pwd, new LoginCallback() {
			@Override
			public void onResult(boolean success, String msg) {
				// The dialog is closed before branching, so success and failure both close it.
				ProgressDlgUtil.stopProgressDlg();
				if (success) {
					showToast("登录成功");
					finish();
				} else {
					showToast(msg);
				}
			}
		});
	}

	/**
	 * Posts the credentials to TLUrl.URL_login. On code 1 it sets MyApplication.self and
	 * Util.token, saves the credentials and sends the login broadcast; on code 0 the callback
	 * gets the server's "msg".
	 */
	public static void signIn(final Context context, final String name, final String pwd, final LoginCallback callback) {
		// Bound to the main looper, so the callback runs on the main thread whatever thread calls
		// signIn.
		final Handler handler = new Handler(Looper.getMainLooper());
		String body;
		try {
			// Encoding keeps the form intact: a name "a b&c" is sent as "a+b%26c", so & or = in a
			// name or password can't split the body.
			body = "name=" + URLEncoder.encode(name, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
		HttpRequest.sendPost(TLUrl.URL_login, body, new HttpRevMsg() {
			@Override
			public void revMsg(final String msg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						JSONObject json = null;
						try {
							// A failed request arrives here as an empty body; whether parsing
							// throws or yields null, json stays null and the network message is
							// given.
							json = JSON.parseObject(msg);
						} catch (Exception e) {
							LogUtil.e(TAG, "bad login answer: " + msg);
						}
						if (json == null) {
							callback.onResult(false, "登录失败，请检查网络");
						} else if (json.getIntValue("code") == 1) {
							MyApplication.getInstance().self = JSON.parseObject(json.getString("user"), User.class);
							Util.token = json.getString("token");
							// The user and token are set before the broadcast below, so
							// ACTION_LOGIN receivers find the new user in place; the saved name
							// and password are what AutoLogin reads next time.
							Constent.preference.edit().putString(KEY_NAME, name).putString(KEY_PWD, pwd).commit();
							context.sendBroadcast(new Intent(LoginResultReceiver.ACTION_LOGIN));
							callback.onResult(true, "");
						} else {
							callback.onResult(false, json.getString("msg"));
						}
					}
				});
			}
		});
	}
}
