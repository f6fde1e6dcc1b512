package com.dorsavo.common.live;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One HTTP/1.1 reply written by send; the body stream is closed afterwards even when writing
 * fails.
 */
public class Response {

	private final String status;

	private final String mimeType;

	private final InputStream data;

	private boolean chunked;

	public Response(HttpStatus status, String mimeType, InputStream data) {
		this(status.description, mimeType, data);
	}

	// status as in the status line, e.g. "404 Not Found"; a null data is sent as an empty body.
	public Response(String status, String mimeType, InputStream data) {
		this.status = status;
		this.mimeType = mimeType;
		this.data = data;
	}

	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}

	void send(OutputStream out) throws IOException {
		try {
			String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + mimeType
					+ "\r\nConnection: keep-alive\r\n";
			byte[] buf = new byte[16384];
			int n;
			// Chunked bodies are streamed as they are read: hex length, CRLF, the bytes, CRLF. For
			// example, a full 16384-byte read gives "4000".
			if (chunked) {
				out.write((head + "Transfer-Encoding: chunked\r\n\r\n").getBytes("UTF-8"));
				while (data != null && (n = data.read(buf)) > 0) {
					out.write((Integer.toHexString(n) + "\r\n").getBytes("UTF-8"));
					out.write(buf, 0, n);
					out.write("\r\n".getBytes("UTF-8"));
					out.flush();
				}
				// The zero-length chunk marks the end of the body.
				out.write("0\r\n\r\n".getBytes("UTF-8"));
			} else {
				// Otherwise the whole body is buffered first, because Content-Length has to be
				// written before it.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while (data != null && (n = data.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				out.write((head + "Content-Length: " + body.size() + "\r\n\r\n").getBytes("UTF-8"));
				body.writeTo(out);
			}
			out.flush();
		} finally {
			BaseHttpServer.closeQuietly(data);
		}
	}
}
