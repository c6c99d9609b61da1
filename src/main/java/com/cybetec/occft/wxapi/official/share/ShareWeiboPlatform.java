/*
 * Sends a Weibo text share through AppShare: the content, a space and the url, with the title as
 * subject. One instance is made lazily and reused.
 */
package com.cybetec.occft.wxapi.official.share;

import android.app.Activity;

/**
 * 新浪微博分享
 */
public class ShareWeiboPlatform {

	private static final String PACKAGE = "com.sina.weibo";
	private static ShareWeiboPlatform instance;

	private ShareWeiboPlatform() {
	}

	public static ShareWeiboPlatform getInstanse() {
		if (instance == null) {
			instance = new ShareWeiboPlatform();
		}
		return instance;
	}

	/**
	 * 微博是一条文字：内容后接链接
	 */
	public void share(Activity activity, String url, String title, String content) {
		// A null content shows as "null" in the text, since string concatenation writes it so.
		AppShare.send(activity, PACKAGE, title, content + " " + url, "未安装微博客户端");
	}
}
