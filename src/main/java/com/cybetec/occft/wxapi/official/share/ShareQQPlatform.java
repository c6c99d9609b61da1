package com.cybetec.occft.wxapi.official.share;

import android.app.Activity;

/**
 * QQ 分享
 */
public class ShareQQPlatform {

	private static final String PACKAGE = "com.tencent.mobileqq";
	private static ShareQQPlatform instance;

	private ShareQQPlatform() {
	}

	public static ShareQQPlatform getInstance() {
		if (instance == null) {
			instance = new ShareQQPlatform();
		}
		return instance;
	}

	/**
	 * @param targetUrl 点击后打开的链接
	 * @param title 标题
	 * @param imageUrl 缩略图地址; not sent: a text share to the app carries no remote picture
	 * @param summary 摘要，可为 null
	 * @param appName 应用名，作为分享的主题
	 */
	public void share(Activity activity, String targetUrl, String title, String imageUrl, String summary,
			String appName) {
		StringBuilder text = new StringBuilder(title);
		if (summary != null) {
			text.append("\n").append(summary);
		}
		text.append("\n").append(targetUrl);
		AppShare.send(activity, PACKAGE, appName, text.toString(), "未安装QQ");
	}
}
