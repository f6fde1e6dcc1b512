/*
 * Hosts a Lua interpreter that turns a stream address into a playable one by running a downloaded
 * script. The constructor sets up the interpreter with Java callbacks and an asset module loader,
 * starts a background version check that downloads the script when needed, and starts the local
 * proxy server. parseAddr stores the address in a static field and runs the script file. It
 * returns the text that the script printed, which the print callback collects into output, or the
 * address prefixed with "orig" when there is no result. close stops the proxy and the interpreter.
 */
package com.dorsavo.common.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.dorsavo.common.FileUtil;
import com.dorsavo.common.HttpClient;
import com.dorsavo.common.UrlConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaParser {
	public LuaState L;
	private final String tag = "remote";	
	final StringBuilder output = new StringBuilder();
	private ProxyServerHost proxyServer = null;
	public static String mUrl;
	private Runnable forceUpdateRunnable = new ForceUpdateTask(this);
	
	private Runnable updateRunnable = new UpdateCheckTask(this);
	
	Context context;
	StringBuilder logStr = new StringBuilder();
	
	public LuaParser(Context context, ReadyListener listener) {
		this.context = context;
		this.listener = listener;
		// The downloaded script sits in the app's private files directory; the update task,
		// isLuaReady and parseAddr all check this path.
		this.parserPath = context.getFilesDir().getAbsolutePath() + "/lmzb_live.dat";
		init();
		// The listener and parserPath are set before the update thread starts because the task
		// reads both; the script may not exist yet when the constructor returns.
		new Thread(updateRunnable).start();
		startHttpd();
		Log.v(tag, " ctor end");
	}
	
	private ReadyListener listener;
	
	String parserPath;
	public static String doGET(String url, String ua, String referer) {

		return HttpClient.get(url, ua, referer);
	}

	public static String doPOST(String url, String ua, String referer,
			String data) {
		return HttpClient.post(url, ua, referer, data);
	}

	/**
	 * Maps Lua status codes to text; e.g. 3 gives "Syntax error", and an unlisted code such as 7
	 * gives "Unknown error 7".
	 */
	private String errorReason(int error) {
		String msg = "Unknown error " + error;
		switch (error) {
		case 4:
			msg = "Out of memory";
			break;
		case 3:
			msg = "Syntax error";
			break;
		case 2:
			msg = "Runtime error";
			break;
		case 1:
			msg = "Yield error";
			break;
		}
		return msg;
	}

	private String evalLua(String s) throws LuaException {
		int ret = 0;
		// Clearing the stack makes the relative indexes used below point at the chunk and its
		// handler.
		L.setTop(0);
		ret = L.LloadFile(s);
		if (ret == 0) {
			L.getGlobal("debug");
			L.getField(-1, "traceback");
			L.remove(-2); // get rid of 'debug' table
			// With traceback below the chunk, the error handler index -2 refers to it, so runtime
			// errors carry a stack trace.
			L.insert(-2); // push debug.traceback below function
			ret = L.pcall(0, 0, -2);
			if (ret == 0) {
				// The result is whatever print appended to output during the call; output is
				// cleared so that the next run starts empty.
				String re = output.toString();
				output.setLength(0);
				return re;
			}
		}

		// On a load or call failure, the top of the stack holds the error message.
		throw new LuaException(errorReason(ret) + ": "
				+ L.toString(-1));
	}

	final int getLocalVer() {
		SharedPreferences prefs = context.getSharedPreferences("cfg",
				Context.MODE_PRIVATE);
		// Returns -1 when no version is stored, so any server version of 0 or more counts as
		// newer.
		int ver = prefs.getInt("luac_ver", -1);
		Log.v(tag, "LocalVer " + ver);
		return ver;
	}

	private void init()  {
		L = LuaStateFactory.newLuaState();
		L.openLibs();
		try {
		
			// Exposes this parser to scripts as the global named activity.
			L.pushJavaObject(this);
			L.setGlobal("activity");
			registerLuaFunc();
			JavaFunction jf = new LuaModuleLoader(this,L);
			L.getGlobal("package");
			// The asset loader is appended after the existing entries of package.loaders, so it is
			// tried last.
			L.getField(-1, "loaders");
			int len = L.objLen(-1);
			L.pushJavaFunction(jf);
			L.rawSetI(-2, len + 1);
			L.pop(1);
			// Appends the files directory to package.path, e.g. "<old>;<filesDir>/?.lua", then
			// pops the package table.
			L.getField(-1, "path");
			String paths = context.getFilesDir() + "/?.lua";
			L.pushString(";" + paths);
			L.concat(2);
			L.setField(-2, "path");
			L.pop(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void isLuaReady() {
		File lua = new File(parserPath);
		if (lua.exists() && listener != null) {
			listener.onLuaReady();
		}
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks; the caller closes the stream.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
		byte[] buffer = new byte[4096];
		while (true) {
			int rc = in.read(buffer);

			if (-1 == rc)
				break;

			out.write(buffer, 0, rc);
		}

		return out.toByteArray();
	}

	private void registerLuaFunc() {
		
		JavaFunction add = new LuaAddMultFunction(this,L);
		JavaFunction log = new LuaLogFunction(this,L);
		JavaFunction print = new LuaPrintFunction(this,L);
		
		try {
		
			add.register("addmult");
			log.register("log");
			print.register("print");
		} catch (LuaException e) {
			e.printStackTrace();
		}
	}

	private void setLocalVer(int ver) {
		SharedPreferences prefs = context.getSharedPreferences("cfg",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("luac_ver", ver);
		editor.apply();

	}

	private void startHttpd() {
		try {
			if (proxyServer == null) {
				proxyServer = new ProxyServerHost();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void updateParser(int ver) {
		try {
			File file = new File(parserPath);
			// The timestamp parameter makes each request URL distinct.
			HttpGet request = new HttpGet(UrlConfig.getUrl("media/luac.out") + "?tm="
					+ System.currentTimeMillis());
			BasicHttpParams connParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connParams, 8000);
			HttpConnectionParams.setSoTimeout(connParams, 8000);
			DefaultHttpClient client = new DefaultHttpClient(connParams);
			HttpResponse response = client.execute(request);
			
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = response.getEntity().getContent();
				// The script is replaced only once the whole download is in.
				File download = new File(parserPath + ".part");
				FileUtil.copyStream(inputStream, new FileOutputStream(download));
				if (file.exists()) {
					file.delete();
				}
				download.renameTo(file);

				// The version is stored only after a 200 response has been copied and renamed into
				// place, so a failed status leaves the old version recorded.
				setLocalVer(ver);
				Log.v(tag, " update done ");
			} else {
				Log.v(tag, " update err  ");
			}
		} catch (Throwable e) {
			// Any failure, checked or not, is rethrown unchanged; the calling tasks catch
			// Exception and print it.
			throw sneakyThrow(e);
		}
	}
	
	public void close() {
		if (proxyServer != null) {
			proxyServer.stop();
		}
		L.close();
	}
	
	/**
	 * Runs an asset script by copying it to a cache file and evaluating that file; it returns the
	 * printed output, or null on any failure.
	 */
	public String doAssetFilexx(String name) {

		Log.v(tag, "doAssetFile ");
		AssetManager asset = context.getAssets();
		String re = null;
		try {
			InputStream in = asset.open(name);
			// evalLua loads a file, so the asset's script is copied to one first.
			File script = new File(context.getCacheDir(), "asset.lua");
			FileUtil.copyStream(in, new FileOutputStream(script));
			re = evalLua(script.getPath());
		} catch (Exception e) {
			Log.v(tag, "see err!!! ");
		}
		return re;
	}
	
	public String parseAddr(String mUrl) {
		Log.v(tag, " parse ");
		
		// Stored statically before the script runs.
		LuaParser.mUrl = mUrl;
		String re = null;
		try {
			File lua = new File(parserPath);
			if (lua.exists()) {

				re = evalLua(parserPath);
			}
		} catch (LuaException e) {
			e.printStackTrace();
			Log.v(tag, "lua err! ");
		}
		if (re == null) {
			// With no script, or a failing one, an address "x" comes back as "origx".
			return "orig" + mUrl;
		} else {
			return re;
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
