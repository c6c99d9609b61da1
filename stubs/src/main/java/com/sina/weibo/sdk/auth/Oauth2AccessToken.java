// Stand-in for the Weibo SDK Oauth2AccessToken: holds the token and when it expires.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token;
    private long expiresTime; // ms since the epoch; 0 when unknown

    // expiresIn: seconds from now, as the OAuth answer gives it.
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        try {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            expiresTime = 0;
        }
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }
}
