// Stand-in for the Weibo SDK Oauth2AccessToken: holds the token.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token;

    // expiresIn (seconds) is taken; nothing here checks it.
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
