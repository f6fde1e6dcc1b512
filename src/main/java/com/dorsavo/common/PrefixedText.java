package com.dorsavo.common;

// A comment line of an ini section, with its comment character.
public class PrefixedText {
	/**
	 * Both fields are set once and have no accessors.
	 */
	private String text;
	private char prefix;

	public PrefixedText(String text, char prefix) {
		this.text = text;
		this.prefix = prefix;
	}
}
