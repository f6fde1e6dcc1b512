/*
 * Local HTTP server on port 8192 that relays one remote resource per request. The query string
 * carries a percent-encoded, Base91-encoded value made of url, user agent, referer and an optional
 * type joined by "@@". serve decodes that value, fetches the remote resource with those headers
 * and returns the body as a chunked octet stream. For the playlist type checked in fetchStream,
 * segment lines are rewritten to point back at this server.
 */
package com.dorsavo.common.live;

import android.util.Log;

import com.dorsavo.common.Base91Codec;
import com.dorsavo.common.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ProxyHttpServer extends BaseHttpServer {

	/**
	 * These public fields are overwritten by each call to serve with the current request's parts.
	 */
	public String uri;
	public HttpMethod method;
	public Map params;
	public Map headers;
	public Map files;

	public Map queryParams;
	public Map requestParams;
	public String queryString;
	public Response response;
	
	public ProxyHttpServer() {
		super(8192);
	}

	// Rewrites the segment lines of a playlist so they are fetched through this proxy.
	private InputStream rewriteHls(InputStream in, String path, String ua,
			String v) throws UnsupportedEncodingException {
		// Lines containing ".ts" are segments. Relative ones are prefixed with the playlist
		// directory, and each is wrapped as "url@@ua@@v", then Base91-encoded and URL-encoded into
		// a play link. E.g. "a.ts" becomes a link for "<dir>/a.ts@@ua@@v". With three parts, the
		// later fetch uses type "default" and returns the segment unchanged.
		String[] lines = FileUtil.readText(in).split("\n");
		for (int i = 0; i < lines.length; i++) {
			String f = lines[i];
			if (f.indexOf(".ts") != -1) {
				if (!f.startsWith("http")) {
					String url = "http://127.0.0.1:8192/play?url="
							+ URLEncoder.encode(new Base91Codec().encodeString(path + lines[i]
									+ "@@" + ua + "@@" + v), "UTF-8");
					lines[i] = url;
				} else if (f.startsWith("http")) {
					String url = "http://127.0.0.1:8192/play?url="
							+ URLEncoder.encode(new Base91Codec().encodeString(lines[i] + "@@"
									+ ua + "@@" + v), "UTF-8");
					lines[i] = url;
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String s : lines) {
			sb.append(s);
			sb.append("\n");
		}

		// Lines are rejoined with "\n", so the output always ends with a newline.
		return new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
	}

	private InputStream fetchStream(String url, String ua, String referer,
			String type) {

		logWarn(url);
		logWarn(ua);
		logWarn(referer);
		logWarn(type);
		try {
			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			String accepts = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
			conn.setRequestProperty("Accept", accepts);
			conn.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
			conn.setRequestProperty("Referer", referer);
			conn.setRequestProperty("Charset",
					"ISO-8859-1,utf-8;q=0.7,*;q=0.3");
			conn.setRequestProperty("User-Agent", ua);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setUseCaches(false);
			conn.connect();
			logWarn("codee "+ conn.getResponseCode());
			// A non-200 status or any exception returns null, which serve then passes on as the
			// response body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (type.equals("letv_m3u8")) {
					// The playlist URL up to and including its last slash is the base for relative
					// segment names.
					String path = url.substring(0, url.lastIndexOf('/')) + "/";
					Log.e("webserv", path);

					return rewriteHls(conn.getInputStream(), path, ua, referer);
				} else {
					return conn.getInputStream();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private InputStream handlePlay(String uri) {
		// Everything after the first "url=" is taken, so any parameters after it would become part
		// of the value.
		String url = uri.substring(uri.indexOf("url=") + 4);
		logWarn(url);
		Base91Codec coder = new Base91Codec();
		String plain = coder.decodeString(decodePercent(url));
		
		// Three parts mean no type was given, so "default" is used; fewer than three parts would
		// throw.
		String[] args = plain.split("@@");
		if (args.length == 4) {
			return fetchStream(args[0], args[1], args[2], args[3]);
		} else {
			return fetchStream(args[0], args[1], args[2], "default");
		}
	}
	private static void logWarn(String str){
		Log.w("webserv", str);
	}
	@Override
	public Response serve(HttpRequest request) {
		uri = request.getUri();
		method = request.getMethod();
		params = request.getParams();

		headers = request.getHeaders();

		files = new HashMap();
		Log.v("webserv", "uri: " + uri);
		try {
			// The body is parsed into files before the query is read; a parse failure is only
			// printed.
			request.parseBody(this.files);
		} catch (Exception e) {

			e.printStackTrace();
		}

		queryString = request.getQueryString();
		queryParams = parseQueryString(queryString);
		requestParams = parseQueryString(request.getQueryString());

		// The target comes only from the query string, whatever the path or method.
		InputStream mbuffer = handlePlay(this.queryString);
		response = new Response(HttpStatus.OK, "application/octet-stream",
				mbuffer);
		// Sent chunked, so no content length is needed for the relayed body.
		response.setChunked(true);
		return response;
	}

}
