/*
 * Fetches the server config text and, only when it contains httproot, saves it to UrlConfig's file
 * and reloads UrlConfig from it; failures are printed and ignored.
 */
package com.dorsavo.common;

final class ConfigUpdateTask implements Runnable {
	public void run() {
		String content;
		try {
			content = HttpClient.fetchText("http://203.0.113.39/blumedia/acme_server_cfg.ini?tm=" + System.currentTimeMillis());
			if (content == null || content.indexOf("httproot") == -1)
				return;
			FileUtil.writeTextFile(UrlConfig.configFilePath, content);
			UrlConfig.loadConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
