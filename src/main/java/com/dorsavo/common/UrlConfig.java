/*
 * Holds the base URLs for server requests as static state. Loading the class reads them from a
 * config file on external storage, falling back to built-in ciphered values, then starts a
 * background thread that refreshes that file from the server and reloads it.
 */
package com.dorsavo.common;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class UrlConfig {
	private static String httpRoot = null;
	private static String posterRoot = null;
	public static String configFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.acme_server_cfg.ini";

	private static Runnable updateRunnable = new ConfigUpdateTask();

	public static String getUrl(String url) {
		// The poster path maps to posterRoot as a whole; any other path is appended to httpRoot.
		return url.equals("blumedia/poster/") ? UrlConfig.posterRoot : UrlConfig.httpRoot + url;
	}

	static {
		try {
			loadConfig();
		} catch (Exception e) {
			UrlConfig.httpRoot = StringCipher.decrypt("0HjLuaRcDovzEyMS4xOTkuMIMzkv");
		}
		UrlConfig.posterRoot = StringCipher.decrypt("0H3L0aRcDov2ltcy5ibHVlYmVycnktdGVrLmNvbS9ibHVtZWRpYS9wbNZXIv");
		new Thread(updateRunnable).start();
	}

	static void loadConfig() throws IOException {
		IniParser iniParser = new IniParser();
		iniParser.loadFromPath(configFilePath);
		String newRoot = iniParser.getValue("cfg", "httproot").trim();
		// Logs only when the root changes; a missing cfg/httproot value throws, which the callers
		// catch.
		if (!newRoot.equals(UrlConfig.httpRoot)) {
			UrlConfig.httpRoot = newRoot;
			Log.v("URLConfig", "cfg set root:" + UrlConfig.httpRoot);
		}
	}
}
