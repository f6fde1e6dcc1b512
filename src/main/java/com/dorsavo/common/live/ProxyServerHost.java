package com.dorsavo.common.live;

import android.util.Log;

import java.io.IOException;

public class ProxyServerHost {
	private ProxyHttpServer server = null;

	public ProxyServerHost() {
		server = new ProxyHttpServer();
		try {
			server.start();
		} catch (IOException ioe) {
			Log.w("webserv", "Couldn't start server:\n" + ioe);
		}
		Log.w("webserv", "Server started");
	}

	public void stop() {

		server.stop();
	}
}
