package com.dorsavo.common.live;

public enum HttpMethod {
	GET, POST;

	/**
	 * Case-insensitive. Methods other than GET and POST give null.
	 */
	static HttpMethod lookup(String method) {
		for (HttpMethod m : values()) {
			if (m.name().equalsIgnoreCase(method)) {
				return m;
			}
		}
		return null;
	}
}
