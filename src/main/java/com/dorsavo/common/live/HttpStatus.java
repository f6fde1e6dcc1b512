package com.dorsavo.common.live;

public enum HttpStatus {
	/**
	 * The description is the status-line text that Response writes after "HTTP/1.1 ".
	 */
	OK("200 OK");

	final String description;

	HttpStatus(String description) {
		this.description = description;
	}
}
