/*
 * Reads luac_ver from section cfg of a remote INI config, defaulting to 1 when the fetch returns
 * null. It downloads the parser script when the local file is missing or the server version is
 * higher than the stored one, then notifies the listener if the file exists. A missing or
 * non-numeric key throws, so nothing is downloaded or notified.
 */
package com.dorsavo.common.live;

import android.util.Log;

import com.dorsavo.common.HttpClient;
import com.dorsavo.common.IniParser;

import java.io.File;
import java.io.StringBufferInputStream;

class UpdateCheckTask implements Runnable {

	final LuaParser parser;

	UpdateCheckTask(final LuaParser parser) {
		this.parser = parser;
	}

	@Override
	public void run() {
		int servVer = 1;
		try {
			String url = "http://203.0.113.10/media/server_cfg.ini?tm="
					+ System.currentTimeMillis();
			String data = HttpClient.fetchText(url);
			if (data != null) {
				IniParser ini = new IniParser();
				ini.loadStream(new StringBufferInputStream(data));
				servVer = Integer.parseInt(ini.getValue("cfg",
						"luac_ver").trim());

			}

			Log.v("remote", "servVer " + servVer);
			File lua = new File(parser.parserPath);
			if (!lua.exists()) {
				// After a successful download here, the stored version equals servVer, so the
				// check below does not download again.
				parser.updateParser(servVer);
			}
			if (servVer > parser.getLocalVer()) {

				parser.updateParser(servVer);
			}
			parser.isLuaReady();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
