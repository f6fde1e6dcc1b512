package com.dorsavo.common.live;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Hands out the temporary files that request bodies are stored in, and deletes them after the request.
class DefaultProxySession implements ProxySession {

	private final File tmpdir = new File(System.getProperty("java.io.tmpdir"));

	private final List<ResponseBody> bodies = new ArrayList<ResponseBody>();

	@Override
	public ResponseBody open() throws IOException {
		ResponseBody body = new ResponseBody(tmpdir);
		bodies.add(body);
		return body;
	}

	@Override
	public void release() {
		for (ResponseBody body : bodies) {
			body.delete();
		}
		bodies.clear();
	}
}
