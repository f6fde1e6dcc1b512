package com.dorsavo.common.live;

import static org.junit.Assert.assertEquals;

import com.dorsavo.common.Base91Codec;
import com.dorsavo.common.FileUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProxyHttpServerTest {

	// MainActivity.parseAddress's proxy address
	static String proxied(String s) throws IOException {
		// The Base91 text can hold '#', so it is URL-encoded; left as it is, everything after the
		// '#' would be cut off as a fragment.
		return "http://127.0.0.1:8192/play?url=" + URLEncoder.encode(new Base91Codec().encodeString(s), "UTF-8");
	}

	@Test
	public void playStreamsUpstreamWithUaAndRefererAndRewritesLetvSegments() throws Exception {
		final List<String> seen = new ArrayList<String>();
		HttpServer up = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		up.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				seen.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("User-Agent")
						+ " " + ex.getRequestHeaders().getFirst("Referer"));
				byte[] body = (ex.getRequestURI().getPath().endsWith(".m3u8")
						? "#EXTM3U\n#EXTINF:10,\nseg1.ts\n" : "SEGMENT").getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		up.start();
		Properties saved = (Properties) System.getProperties().clone();
		// Every plain HTTP request, including the one for hls.test, goes to the upstream server.
		// Java's default non-proxy hosts cover 127.*, so the proxy on 8192 is reached directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + up.getAddress().getPort());
		ProxyServerHost host = new ProxyServerHost();
		try {
			// the Base91 text of both addresses holds '#'
			String base = "http://hls.test/live/";
			// The fields after "@@" give the User-Agent, the Referer and the letv_m3u8 flag. The
			// rewritten segment address keeps the first two and drops the flag.
			String[] lines = FileUtil.readText(new URL(proxied(base + "a.m3u8@@stagefright/1.2@@http://ref.test/@@letv_m3u8"))
					.openStream()).split("\n");
			assertEquals(Arrays.asList("#EXTM3U", "#EXTINF:10,", proxied(base + "seg1.ts@@stagefright/1.2@@http://ref.test/")),
					Arrays.asList(lines));
			assertEquals("SEGMENT", FileUtil.readText(new URL(lines[2]).openStream()));
			assertEquals(Arrays.asList("/live/a.m3u8 stagefright/1.2 http://ref.test/",
					"/live/seg1.ts stagefright/1.2 http://ref.test/"), seen);
		} finally {
			host.stop();
			up.stop(0);
			System.setProperties(saved);
		}
	}
}
