/*
 * Wraps one channel's encoded address string. The string is decoded with Base91Codec and split
 * into addresses on first use, and the addresses are then read by index.
 */
package com.example.lanmeiiptv.model;

import com.dorsavo.common.Base91Codec;

public class UrlList {
	public String urls;
	private String[] parts;
	final Channel owner;
	
	public UrlList(final Channel owner, String u) {
		this.owner = owner;
		this.urls = u;
		this.parts = null;
	}
	
	// decodes the stored url string lazily and splits it on ';'
	private synchronized void loadUrls() {
		if(parts == null) {
			parts = new Base91Codec().decodeString(urls).split(";");
		}
	}
	
	public int size() {
		if(parts == null) {
			loadUrls();
		}
		return parts.length;
	}
	
	public String getUrl(int position) {
		if(parts == null) {
			loadUrls();
		}
		// An index past the end falls back to the first address. For example, position 3 with two
		// addresses returns parts[0].
		if (position < parts.length) {
			return parts[position];
		} else {
			return parts[0];
		}
	}
	
	/**
	 * Replaces the decoded addresses directly, so the stored urls string is no longer decoded.
	 */
	public void setParts(String[] urls) {
		this.parts =urls;
	}

}
