/*
 * Creates and starts the local proxy server; a start failure is only logged, and stop stops the
 * server.
 */
package com.dorsavo.common.live;

import android.util.Log;

import java.io.IOException;

public class ProxyServerHost {
	private ProxyHttpServer server = null;

	public ProxyServerHost() {
		server = new ProxyHttpServer();
		try {
			server.start();
			Log.w("webserv", "Server started");
		} catch (IOException ioe) {
			Log.w("webserv", "Couldn't start server:\n" + ioe);
		}
	}

	public void stop() {

		server.stop();
	}
}
