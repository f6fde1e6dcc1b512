package com.dorsavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dorsavo.common.live.EpgFetcher;
import com.dorsavo.common.live.LuaParser;
import com.dorsavo.common.live.ReadyListener;
import com.dorsavo.common.province.ProvinceFetcher;
import com.sun.net.httpserver.HttpServer;
import com.sytatra.fireiptv.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Each test can set standin.fail to the requests the server should fail, with several separated by
 * commas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CommonJobsTest {
	StandInServer s;
	Context ctx = RuntimeEnvironment.getApplication();
	File lua = new File(ctx.getFilesDir(), "lmzb_live.dat");

	@Before
	public void start() throws Exception {
		s = StandInServer.startForApp(Environment.getExternalStorageDirectory());
	}

	@After
	public void stop() {
		// Cleared here as well, so requests failed by one test do not stay failed in the next.
		System.clearProperty("standin.fail");
		s.stop();
	}

	@Test
	public void serverConfigReloadsOnlyFromAReplyWithHttproot() throws Exception {
		// While the config fetch fails, the saved httproot must stay in use.
		System.setProperty("standin.fail", "203.0.113.39/blumedia/acme_server_cfg.ini");
		FileUtil.writeTextFile(UrlConfig.configFilePath, "; saved\n[cfg]\nhttproot = http://old.test/\n");
		UrlConfig.loadConfig();
		assertEquals("http://old.test/m", UrlConfig.getUrl("m"));
		new ConfigUpdateTask().run();
		assertEquals("http://old.test/m", UrlConfig.getUrl("m"));
		System.clearProperty("standin.fail");
		// Once the fetch succeeds, the server root replaces httproot and is written back to the
		// file as "httproot=".
		new ConfigUpdateTask().run();
		assertEquals(s.root() + "m", UrlConfig.getUrl("m"));
		assertTrue(FileUtil.readText(new FileInputStream(UrlConfig.configFilePath)).contains("httproot=" + s.root()));
	}

	@Test
	public void iniSplitsKeyAndValueAtATab() throws Exception {
		IniParser ini = new IniParser();
		// A tab, not only '=', separates a key from its value.
		ini.loadStream(new ByteArrayInputStream("[cfg]\nluac_ver\t5\n".getBytes()));
		assertEquals("5", ini.getValue("cfg", "luac_ver"));
	}

	/**
	 * Fetches the config, then gives the parser 20 s to report that it is ready.
	 */
	LuaParser ready() throws InterruptedException {
		new ConfigUpdateTask().run();
		final CountDownLatch l = new CountDownLatch(1);
		LuaParser p = new LuaParser(ctx, new ReadyListener() {
			public void onLuaReady() {
				l.countDown();
			}
		});
		assertTrue(l.await(20, TimeUnit.SECONDS));
		return p;
	}

	@Test
	public void luaParserIsFetchedAndResolvesAddresses() throws Exception {
		LuaParser p = ready();
		try {
			// After the fetch, prefs "cfg" store luac_ver 3.
			assertEquals(3, ctx.getSharedPreferences("cfg", 0).getInt("luac_ver", -1));
			// parseAddr returns the script's printed values joined with no separator, so a script
			// that prints "http" and then the address doubles the prefix.
			assertEquals("httphttp://hls1.stream.test/live/btv1/index.m3u8", p.parseAddr("lmget://lm.stream.test/get/btv1"));
			String px = p.parseAddr("lmpx://hls2.stream.test/zj.m3u8");
			// lmpx results are the address, a user agent, a referer and a format name, joined by
			// "@@".
			assertTrue(px, px.matches("httphttp://hls2\\.stream\\.test/zj\\.m3u8@@Mozilla/.*@@http://www\\.letv\\.com/@@letv_m3u8"));
			// Once the script file is gone, parseAddr falls back to "orig" followed by the
			// address.
			lua.delete();
			assertEquals("origlmget://x", p.parseAddr("lmget://x"));
		} finally {
			p.close();
		}
	}

	@Test
	public void luaParserIsReplacedOnlyWhenOlder() throws Exception {
		// At stored version 2 the local script is older and gets replaced, giving "httpabc". At 3
		// it is kept and prints "test".
		for (int ver = 2; ver <= 3; ver++) {
			FileUtil.writeTextFile(lua.getPath(), "print('test', activity.mUrl)");
			ctx.getSharedPreferences("cfg", 0).edit().putInt("luac_ver", ver).commit();
			LuaParser p = ready();
			assertEquals(ver == 3 ? "testabc" : "httpabc", p.parseAddr("abc"));
			p.close();
		}
	}

	@Test
	public void aDownloadCutShortKeepsTheParserThatWasThere() throws Exception {
		// This server promises 1000 bytes, sends only a few and then closes, so the download is
		// cut short.
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final CountDownLatch served = new CountDownLatch(1);
		cut.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 1000);
			ex.getResponseBody().write("print('cut".getBytes());
			served.countDown();
			ex.close();
		});
		cut.start();
		FileUtil.writeTextFile(lua.getPath(), "print('old', activity.mUrl)");
		ctx.getSharedPreferences("cfg", 0).edit().putInt("luac_ver", 2).commit();
		FileUtil.writeTextFile(UrlConfig.configFilePath, "[cfg]\nhttproot=http://127.0.0.1:" + cut.getAddress().getPort() + "/\n");
		UrlConfig.loadConfig();
		// There is no listener; the test waits on the served latch instead.
		LuaParser p = new LuaParser(ctx, null);
		try {
			assertTrue(served.await(20, TimeUnit.SECONDS));
			// Gives the parser time to finish with the cut download before checking.
			Thread.sleep(1000);
			// The old script and its version 2 must both survive.
			assertEquals("oldabc", p.parseAddr("abc"));
			assertEquals(2, ctx.getSharedPreferences("cfg", 0).getInt("luac_ver", -1));
		} finally {
			p.close();
			cut.stop(0);
		}
	}

	@Test
	public void provinceIsReturnedAtOnceAndTheLookupSavesANewOne() throws Exception {
		SharedPreferences prefs = ctx.getSharedPreferences("lm_live", 0);
		prefs.edit().putString("province", "x").commit();
		// A saved province is returned at once, before any lookup finishes.
		assertEquals("x", new ProvinceFetcher().loadProvince(prefs));
		// The background saver is interrupted to wake it from any wait, then joined so that its
		// save has happened before the check.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("ProvinceSaver")) {
				t.interrupt();
				t.join();
			}
		// The newly stored province is URL-encoded.
		assertEquals(URLEncoder.encode("北京", "UTF-8"), prefs.getString("province", null));
	}

	@Test
	public void epgListsTheDaysProgrammesFromEitherTimeServiceAndNoneWithout() {
		// The first pass fails nothing and the second fails one time service; the guide must be
		// the same in both.
		for (String fail : new String[] { "", "api.letv.com/time" }) {
			System.setProperty("standin.fail", fail);
			assertEquals(Arrays.asList("07:00 第一时间", "21:30 经济信息联播"), EpgFetcher.getInstance().listPrograms("cntv:CCTV2"));
		}
		// With both time services failing, the list is empty rather than an error.
		System.setProperty("standin.fail", "api.letv.com/time,203.0.113.10/media/live_biz/time.php");
		assertEquals(Arrays.asList(), EpgFetcher.getInstance().listPrograms("cntv:CCTV2"));
	}

	@Test
	public void lmliveAddressResolvesToACdnNode() throws Exception {
		// parseAddress is private, so it is reached by reflection on an activity that is built but
		// not created.
		Method parse = MainActivity.class.getDeclaredMethod("parseAddress", String.class);
		parse.setAccessible(true);
		String url = (String) parse.invoke(Robolectric.buildActivity(MainActivity.class).get(), "lmlive://lecdn/live?tag=live&ch=cctv5");
		// Either of two nodes may be picked, and the tag parameter stays in the query.
		assertTrue(url, url.matches("http://cdn[12]\\.stream\\.test/m3u8/cctv5/desc\\.m3u8\\?tag=live"));
	}
}
