/*
 * A small HTTP layer over HttpURLConnection. postJSON parses whatever postString returns.
 * postString builds a UTF-8 form body and passes it to request, which POSTs it (or GETs when given
 * no body) and reads a 2xx reply as UTF-8 text. getLocation reads a redirect target without
 * following it. Every path logs a failure and returns null.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * HTTP 工具：表单方式（UTF-8）POST，失败时返回 null。
 */
public class HttpClientUtil {
	private static final String TAG = "HttpClientUtil";
	/**
	 * Milliseconds, used as both the connect timeout and the read timeout: connecting may wait up
	 * to 15 s, and each blocking read may wait another 15 s.
	 */
	private static final int TIMEOUT = 15000;

	public static JSONObject postJSON(String url, List<? extends NameValuePair> params) {
		String body = postString(url, params);
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (Exception e) {
			Log.e(TAG, url + " : " + e);
			return null;
		}
	}

	public static String postString(String url, List<? extends NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					// '&' goes only between pairs, and a null value still writes "name=". For
					// example, ("a", "x y") followed by ("b", null) gives "a=x+y&b=".
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null) {
						form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			return request(url, form.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, url + " : " + e);
			return null;
		}
	}

	/**
	 * GET url，返回内容文本；失败时返回 null。
	 */
	public static String getString(String url) {
		return request(url, null);
	}

	/** body 为 null 时 GET，否则以表单方式 POST。 */
	private static String request(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			// Integer division keeps only the hundreds digit, so codes 200 to 299 pass, while 304
			// or 404 end here with null.
			if (conn.getResponseCode() / 100 != 2) {
				Log.e(TAG, url + " : HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole body is collected in memory before it is decoded, so a large reply is held
			// completely as bytes first.
			FileUtil.copy(is, out);
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 请求 url 但不跟随跳转，返回跳转地址（Location），没有时返回 null。
	 */
	public static String getLocation(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setInstanceFollowRedirects(false);
			// getResponseCode sends the request. Location is then read from whatever reply comes
			// back, 3xx or not, and is null when the header is absent.
			conn.getResponseCode();
			return conn.getHeaderField("Location");
		} catch (Exception e) {
			Log.e(TAG, url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 设好超时的连接；SynFileDownloader 也用它 */
	static HttpURLConnection open(String url) throws IOException {
		// The cast holds for http and https URLs; any other scheme throws ClassCastException,
		// which the callers' catch blocks turn into null.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
