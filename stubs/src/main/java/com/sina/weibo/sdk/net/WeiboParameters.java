// Stand-in for the Weibo SDK WeiboParameters: request parameters, the app key as "source", form-encoded.
package com.sina.weibo.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
    private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public WeiboParameters(String appKey) {
        params.put("source", appKey);
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    // "k=v&k=v", keys and values URL-encoded as UTF-8.
    public String encodeUrl() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
