/*
 * Accepts client connections until the server socket closes. Each socket is registered, given a
 * 5000 ms read timeout and handed to the server's task executor as a connection handler, and
 * accept failures are ignored.
 */
package com.dorsavo.common.live;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

class ConnectionAcceptLoop implements Runnable {

	final BaseHttpServer server;

	ConnectionAcceptLoop(final BaseHttpServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		do {
			try {
				final Socket finalAccept = this.server.serverSocket.accept();
				this.server.registerSocket(finalAccept);
				finalAccept.setSoTimeout(5000);
				final InputStream inputStream = finalAccept.getInputStream();
				this.server.taskExecutor.execute(new ClientConnectionHandler(
						this, finalAccept, inputStream));
			} catch (IOException e) {
			}
		} while (!this.server.serverSocket.isClosed());
	}
}
