package com.dorsavo.common;

// One key/value line of an ini section.
public class NamedOption {
	private String name;
	private String value;
	private char separator;
	private LineFormat format;

	public NamedOption(String name, String value, char separator, LineFormat format) {
		this.name = name;
		this.value = value;
		this.separator = separator;
		this.format = format;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Only the value changes; the name, separator and format stay as built.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
