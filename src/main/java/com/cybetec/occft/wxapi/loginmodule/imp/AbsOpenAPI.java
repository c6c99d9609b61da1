/*
 * Base for Weibo OpenAPI callers. Subclasses build WeiboParameters and call requestAsync, which
 * adds the stored token, sends the request through HttpRequest and turns the reply into a
 * RequestListener callback. The context, app key and token are set once in the constructor and
 * shared by every request of the instance.
 */
package com.cybetec.occft.wxapi.loginmodule.imp;

import android.content.Context;

import com.cybetec.occft.util.HttpRequest;
import com.cybetec.occft.util.HttpRevMsg;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博 OpenAPI 的基类，每个接口类都继承此类。
 */
public abstract class AbsOpenAPI {

	protected static final String HTTPMETHOD_GET = "GET";
	protected static final String KEY_ACCESS_TOKEN = "access_token";

	/** 当前的 Token */
	protected Oauth2AccessToken mAccessToken;
	protected Context mContext;
	protected String mAppKey;

	public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * 异步请求：加上 access_token 后按 httpMethod (POST 或 GET) 发送，结果在请求线程上交给 listener；
	 * 空回复表示请求失败。
	 */
	protected void requestAsync(final String url, WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		// The caller's params object is changed in place, and mAccessToken must be non-null before
		// any request.
		params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
		HttpRevMsg rev = new HttpRevMsg() {
			@Override
			public void revMsg(String msg) {
				if (msg.equals("")) {
					listener.onWeiboException(new WeiboException("请求失败：" + url));
				} else {
					listener.onComplete(msg);
				}
			}
		};
		// The method match is exact and case-sensitive: only "GET" sends a GET, and "get", null or
		// any other string falls through to POST.
		if (HTTPMETHOD_GET.equals(httpMethod)) {
			HttpRequest.sendGet(url, params.encodeUrl(), rev);
		} else {
			HttpRequest.sendPost(url, params.encodeUrl(), rev);
		}
	}
}
