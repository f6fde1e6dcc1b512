package com.dorsavo.common.live;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Reads one request per handleRequest(), has the server serve it and writes the reply.
class HttpSession implements HttpRequest {

	private final BaseHttpServer server;

	private final TempFileManager tempFileManager;

	private final InputStream input;

	private final OutputStream output;

	private String uri;

	private String queryString;

	private HttpMethod method;

	private Map<String, String> params;

	private Map<String, String> headers;

	HttpSession(BaseHttpServer server, TempFileManager tempFileManager, InputStream input,
			OutputStream output, InetAddress address) {
		this.server = server;
		this.tempFileManager = tempFileManager;
		// Buffered, so bytes read past the headers are still there for parseBody.
		this.input = new BufferedInputStream(input, 8192);
		this.output = output;
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = input.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		// Every '\r' is dropped. null comes only at end of stream with nothing read, so a last
		// line without '\n' is still returned. ISO-8859-1 maps each byte to one char.
		return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
	}

	void handleRequest() throws IOException {
		try {
			String line = readLine();
			// The connection ended before a request line, so the streams are closed and the
			// connection is ended.
			if (line == null) {
				BaseHttpServer.closeQuietly(input);
				BaseHttpServer.closeQuietly(output);
				throw new SocketException("NanoHttpd Shutdown");
			}
			String[] parts = line.split(" ");
			method = HttpMethod.lookup(parts[0]);
			// A request line with no target, e.g. "GET", serves "/".
			String target = parts.length > 1 ? parts[1] : "/";
			int q = target.indexOf('?');
			// the query string stays undecoded: the proxy's Base91 text holds '%' and '+'
			queryString = q >= 0 ? target.substring(q + 1) : null;
			// The path is decoded, e.g. "/a%20b" becomes "/a b".
			uri = BaseHttpServer.decodePercent(q >= 0 ? target.substring(0, q) : target);
			params = server.parseQueryString(queryString);
			headers = new HashMap<String, String>();
			// Headers end at a blank line or at end of stream. Names are lower-cased, so lookups
			// use keys such as "content-length". A repeated header keeps its last value, and lines
			// with no name before ':' are skipped.
			while ((line = readLine()) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US),
							line.substring(colon + 1).trim());
				}
			}
			server.serve(this).send(output);
			// Without "Connection: close" this returns normally, and the next request can be read
			// on the same connection.
			if ("close".equalsIgnoreCase(headers.get("connection"))) {
				throw new SocketException("NanoHttpd Shutdown");
			}
		} finally {
			// Temp files of this request are deleted even when serving throws.
			tempFileManager.release();
		}
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public HttpMethod getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	// Stores the body in a temporary file; a url-encoded form is added to the params.
	@Override
	public void parseBody(Map<String, String> files) throws IOException {
		String length = headers.get("content-length");
		// With no Content-Length the body is not read.
		if (length == null) {
			return;
		}
		long size = Long.parseLong(length.trim());
		TempFile body = tempFileManager.open();
		OutputStream out = new FileOutputStream(body.file);
		byte[] buf = new byte[4096];
		int n;
		// Reads at most size bytes, so the next request's bytes stay unread. It stops early at end
		// of stream.
		while (size > 0 && (n = input.read(buf, 0, (int) Math.min(size, buf.length))) > 0) {
			out.write(buf, 0, n);
			size -= n;
		}
		out.close();
		String type = headers.get("content-type");
		// startsWith also matches a type with "; charset=..." after it.
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(body.file);
			while ((n = in.read(buf)) > 0) {
				text.write(buf, 0, n);
			}
			in.close();
			// Form fields replace query parameters of the same name.
			params.putAll(server.parseQueryString(text.toString("UTF-8")));
		}
	}
}
