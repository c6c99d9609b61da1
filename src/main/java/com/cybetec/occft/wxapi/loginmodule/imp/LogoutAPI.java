package com.cybetec.occft.wxapi.loginmodule.imp;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 注销 API，取消当前应用的授权。
 */
public class LogoutAPI extends AbsOpenAPI {
    /**
     * Weibo endpoint that revokes this app's OAuth2 grant.
     */
    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

    /**
     * 构造注销 API 实例。
     *
     * @param context 应用程序上下文环境
     * @param appKey 应用的 App Key
     * @param accessToken 访问令牌
     */
    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 注销，取消授权当前授权的应用。
     *
     * @param listener 异步请求回调接口
     *
     */
    public void logout(RequestListener listener) {
        // POST with only the app key as a parameter; the result arrives through listener, not a
        // return value.
        requestAsync(REVOKE_OAUTH_URL, new WeiboParameters(mAppKey), "POST",
                listener);
    }
}
