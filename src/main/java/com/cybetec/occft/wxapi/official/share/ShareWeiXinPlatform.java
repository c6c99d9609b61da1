/*
 * Builds a WeChat text share from url, title and content and hands it to AppShare with the app's
 * package. The three start as ShareContent's values and can be replaced through the setters before
 * wechatShare.
 */
package com.cybetec.occft.wxapi.official.share;

import android.content.Context;

import com.cybetec.occft.wxapi.official.share.util.ShareContent;

/**
 * 微信分享：好友(0)或朋友圈(1)
 */
public class ShareWeiXinPlatform {

	private static final String PACKAGE = "com.tencent.mm";

	private Context context;
	private String url = ShareContent.actionUrl;
	private String title = ShareContent.title;
	private String content = ShareContent.content;

	public ShareWeiXinPlatform(Context context) {
		this.context = context;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @param flag 0 分享给好友（标题、摘要、链接），1 分享到朋友圈（只有标题和链接）
	 */
	public void wechatShare(int flag) {
		// Any flag other than 0, not only 1, takes the shorter form without the content; e.g. flag
		// 1 with title "T" and url "U" sends "T\nU".
		String text = flag == 0 ? title + "\n" + content + "\n" + url : title + "\n" + url;
		AppShare.send(context, PACKAGE, title, text, "未安装微信");
	}
}
