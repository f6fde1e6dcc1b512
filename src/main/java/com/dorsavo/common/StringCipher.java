package com.dorsavo.common;

/**
 * The default addresses that UrlConfig keeps hidden stay hidden: nothing is decoded here, and
 * decrypt hands back what it was given. The server's address comes from the config ini
 * (httproot in .acme_server_cfg.ini in external storage, see UrlConfig).
 */
public class StringCipher {

	public static String decrypt(String text) {
		// Returns its argument unchanged, null included.
		return text;
	}
}
