/*
 * Serves one accepted client connection on a worker thread: it builds a session over the socket's
 * streams with a fresh temp-file manager and handles requests one after another until the socket
 * closes. However the loop ends, the finally block closes both streams and the socket and removes
 * the socket from the server's registry.
 */
package com.dorsavo.common.live;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

class ClientConnectionHandler implements Runnable {

	final ConnectionAcceptLoop acceptLoop;

	final Socket socket;

	final InputStream input;

	ClientConnectionHandler(final ConnectionAcceptLoop acceptLoop,
			final Socket socket, final InputStream inputStream) {
		this.acceptLoop = acceptLoop;
		this.socket = socket;
		this.input = inputStream;
	}

	@Override
	public void run() {
		OutputStream outputStream = null;
		try {
			outputStream = this.socket.getOutputStream();
			TempFileManager tempFileManager = acceptLoop.server.tempFileManagerFactory
					.create();
			final HttpSession session = new HttpSession(
					acceptLoop.server, tempFileManager, this.input, outputStream,
					this.socket.getInetAddress());
			while (!this.socket.isClosed()) {
				session.handleRequest();
			}
		} catch (Exception e) {


			// An exception that ends the loop is printed unless it is a SocketException carrying
			// the shutdown message.
			if ((!(e instanceof SocketException))
					|| (!"NanoHttpd Shutdown".equals(e.getMessage()))) {
				e.printStackTrace();
			}
		} finally {
			BaseHttpServer.closeQuietly(outputStream);
			BaseHttpServer.closeQuietly(this.input);
			BaseHttpServer.closeSocket(this.socket);
			this.acceptLoop.server.unregisterSocket(this.socket);
		}
	}
}
