package com.cybetec.occft.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * All network requests of the app. Each request runs on its own thread and always answers
 * through the callback, on that thread: with the body, or "" when the request fails.
 */
public class HttpRequest {
	private static final String TAG = "HttpRequest";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/** POST with a form body such as "a=1&b=2". */
	public static void sendPost(final String url, final String body, final HttpRevMsg revMsg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				try {
					result = request(serverUrl(url), "POST", body);
				} catch (Exception e) {
					LogUtil.e(TAG, "POST " + url + " failed: " + e);
				}
				revMsg.revMsg(result);
			}
		}).start();
	}

	/** GET of url + "?" + query. */
	public static void sendGet(final String url, final String query, final HttpRevMsg revMsg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = "";
				String full = (query == null || query.length() == 0) ? url : url + "?" + query;
				try {
					result = request(serverUrl(full), "GET", null);
				} catch (Exception e) {
					LogUtil.e(TAG, "GET " + full + " failed: " + e);
				}
				revMsg.revMsg(result);
			}
		}).start();
	}

	/**
	 * When the system property occft.server is set (e.g. http://127.0.0.1:8089), the URL's
	 * scheme://host:port is replaced by it; path and query stay.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("occft.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", server);
	}

	private static String request(String url, String method, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if ("POST".equals(method)) {
				byte[] data = (body == null ? "" : body).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				LogUtil.e(TAG, method + " " + url + " answered " + code);
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
