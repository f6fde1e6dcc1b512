package com.dorsavo.common;

// How an option line is laid out, e.g. "%s %s %s" for key, separator and value.
public class LineFormat {
	/**
	 * Only stored; nothing here formats with it.
	 */
	private String pattern;

	public LineFormat(String pattern) {
		this.pattern = pattern;
	}
}
