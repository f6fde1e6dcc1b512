package com.dorsavo.common.live;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One listener thread accepts connections. Open sockets are tracked so that stop() can close them.
 */
public abstract class BaseHttpServer {

	final int port;

	ServerSocket serverSocket;

	TaskExecutor taskExecutor = new DefaultTaskExecutor();

	TempFileManagerFactory tempFileManagerFactory = new DefaultTempFileManagerFactory();

	private final Set<Socket> openSockets = new HashSet<Socket>();

	private Thread listenThread;

	public BaseHttpServer(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		// Binds on all interfaces at the given port.
		serverSocket.bind(new InetSocketAddress(port));
		listenThread = new Thread(new ConnectionAcceptLoop(this));
		// A daemon thread, so it does not keep the JVM running.
		listenThread.setDaemon(true);
		listenThread.setName("NanoHttpd Main Listener");
		listenThread.start();
	}

	public void stop() {
		// Closing the server socket first makes the listener's accept fail, so the join below can
		// end.
		closeQuietly(serverSocket);
		synchronized (this) {
			for (Socket socket : new ArrayList<Socket>(openSockets)) {
				closeSocket(socket);
			}
		}
		try {
			if (listenThread != null) {
				listenThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized with stop(), so a socket can't be added or removed while stop() closes the open
	 * ones.
	 */
	synchronized void registerSocket(Socket socket) {
		openSockets.add(socket);
	}

	synchronized void unregisterSocket(Socket socket) {
		openSockets.remove(socket);
	}

	static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
		}
	}

	static void closeSocket(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * "a+b" becomes "a b". A malformed escape such as "%zz" returns the text undecoded.
	 */
	static String decodePercent(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		} catch (IllegalArgumentException e) {
			return str;
		}
	}

	// "a=1&b=2" -> {a=1, b=2}; the query string itself is kept undecoded by HttpSession.
	protected Map<String, String> parseQueryString(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		// "a=1&&b" gives {a=1, b=""}. Empty pairs are skipped, a repeated key keeps its last
		// value, and only keys are trimmed.
		for (String pair : query.split("&")) {
			int sep = pair.indexOf('=');
			if (sep >= 0) {
				params.put(decodePercent(pair.substring(0, sep)).trim(),
						decodePercent(pair.substring(sep + 1)));
			} else if (pair.length() > 0) {
				params.put(decodePercent(pair).trim(), "");
			}
		}
		return params;
	}

	public abstract Response serve(HttpRequest request);
}
