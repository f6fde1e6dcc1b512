package com.dorsavo.common;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

	/**
	 * A GET with no extra headers.
	 */
	public static String fetchText(String url) {
		return request(url, null, null, null);
	}

	public static String get(String url, String ua, String referer) {
		return request(url, ua, referer, null);
	}

	public static String post(String url, String ua, String referer, String data) {
		// A null body is still sent as a POST, with an empty body.
		return request(url, ua, referer, data == null ? "" : data);
	}

	// Over HttpURLConnection, so the JVM proxy setting applies; null when the request fails.
	private static String request(String url, String ua, String referer, String data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (ua != null)
				conn.setRequestProperty("User-Agent", ua);
			if (referer != null)
				conn.setRequestProperty("Referer", referer);
			if (data != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 gives null, the same as a failure, so callers can't tell
			// them apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return new String(StreamUtils.readBytes(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
