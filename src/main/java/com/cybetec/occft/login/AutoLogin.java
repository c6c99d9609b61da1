package com.cybetec.occft.login;

import android.content.Context;

import com.cybetec.occft.util.LogUtil;
import com.cybetec.tljr.data.Constent;

/**
 * Signs in with the credentials saved by the last login, if there are any.
 */
public class AutoLogin {
	private static final String TAG = "AutoLogin";

	public AutoLogin(Context context) {
		String name = Constent.preference.getString(LoginActivity.KEY_NAME, "");
		String pwd = Constent.preference.getString(LoginActivity.KEY_PWD, "");
		if (name.length() == 0 || pwd.length() == 0) {
			return;
		}
		LoginActivity.signIn(context, name, pwd, new LoginActivity.LoginCallback() {
			@Override
			public void onResult(boolean success, String msg) {
				LogUtil.e(TAG, success ? "自动登录成功" : "自动登录失败: " + msg);
			}
		});
	}
}
