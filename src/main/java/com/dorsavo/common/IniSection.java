/*
 * Holds one INI section: its key/value entries, comment lines and blank lines, parsed line by line
 * from a reader. The entries map gives lookup by normalised key, while the lines list keeps every
 * entry, comment and blank line in the order added. parse stops at the next line starting with '['
 * and rewinds so the caller can read that header. Keys are trimmed, and lower-cased unless the
 * section is case-sensitive.
 */
package com.dorsavo.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class IniSection {
	private String sectionName;
	private boolean caseSensitive;
	/**
	 * Maps each normalised key to its NamedOption; the same object is also held in lines.
	 */
	private Map entries;
	/**
	 * Ordered record of entries, comments and blank lines; a repeated key updates the existing
	 * entry instead of adding a line.
	 */
	private List lines;
	private char[] defaultSeparators;
	private char[] commentChars;
	private LineFormat formatter;
	/**
	 * Sorted copies are needed because parse looks characters up with Arrays.binarySearch, which
	 * requires sorted input.
	 */
	private char[] sortedSeparators;
	private char[] sortedCommentChars;

	private static final char[] KEY_VALUE_SEPARATORS = { '=', ':' };

	private static final char[] COMMENT_PREFIXES = { '#', ';' };

	/**
	 * Must stay in ascending order ('\t' before space) because parse binary-searches it without
	 * sorting.
	 */
	private static final char[] WHITESPACE_CHARS = { '\t', ' ' };

	private static final char[] SECTION_BRACKETS = { '[', ']' };

	public IniSection(String sectionName, char[] commentChars, boolean caseSensitive) {
		if (!isValidSectionName(sectionName))
			throw new IllegalArgumentException("Illegal section name:" + sectionName);
		this.sectionName = sectionName;
		this.caseSensitive = caseSensitive;
		entries = new HashMap();
		lines = new LinkedList();
		defaultSeparators = KEY_VALUE_SEPARATORS;
		// A null array falls back to '#' and ';'.
		this.commentChars = commentChars == null ? COMMENT_PREFIXES : commentChars;
		// Passed to each NamedOption when it is created.
		formatter = new LineFormat("%s %s %s");
		sortedSeparators = new char[defaultSeparators.length];
		System.arraycopy(defaultSeparators, 0, sortedSeparators, 0, defaultSeparators.length);
		sortedCommentChars = new char[this.commentChars.length];
		System.arraycopy(this.commentChars, 0, sortedCommentChars, 0, this.commentChars.length);
		Arrays.sort(sortedSeparators);
		Arrays.sort(sortedCommentChars);
	}

	private NamedOption getEntry(String name) {
		return (NamedOption) entries.get(name);
	}

	private static boolean isValidSectionName(String name) {
		// Valid means not blank and containing neither '[' nor ']'.
		boolean isValid = false;

		if (!name.trim().equals("")) {
			isValid = true;

			for (int i = 0; i < SECTION_BRACKETS.length; i++) {
				if (name.indexOf(SECTION_BRACKETS[i]) >= 0) {
					isValid = false;
					break;
				}
			}
		}

		return isValid;
	}

	private String normalizeKey(String key) {
		// Lower-casing uses the default locale.
		if (!caseSensitive) {
			key = key.toLowerCase();
		}
		return key.trim();
	}

	public void addBlankLine() {
		lines.add(IniParser.emptyOption);
	}

	public void setFormatter(LineFormat lineFormat) {
		formatter = lineFormat;
	}

	public void parse(BufferedReader reader) throws IOException {
		int firstSeparator;
		int firstSpace;

		// The loop ends when the reader reports nothing ready, which covers end of input.
		while (reader.ready()) {
			// The mark lets a section header be pushed back; reset only works if the line read
			// since fits within 1024 characters.
			reader.mark(1024);
			String line = reader.readLine().trim();
			if (line.length() > 0 && line.charAt(0) == '[') {
				reader.reset();
				break;
			}
			if (line.equals("")) { // blank line
				addBlankLine();
				continue;
			}
			// A leading comment char makes the rest a comment, e.g. "; note" is stored as "note"
			// with ';'.
			int lastCmt = Arrays.binarySearch(sortedCommentChars, line.charAt(0));
			if (lastCmt >= 0) {
				addCommentLine(line.substring(1), sortedCommentChars[lastCmt]);
				continue;
			}
			int length = line.length();

			firstSpace = -1;
			firstSeparator = -1;

      /* figure out where the key is and where the value is */

			for (int pos = 0; pos < length && firstSeparator < 0; pos++) {
				// Trace: "key = value" sets firstSpace 3 then firstSeparator 4; "key value" sets
				// firstSpace 3 and breaks at 'v' with no separator.
				if (Arrays.binarySearch(sortedSeparators, line.charAt(pos)) >= 0) { // look for separator
					firstSeparator = pos;
				} else {
					boolean spaceChar = Arrays.binarySearch(WHITESPACE_CHARS, line.charAt(pos)) >= 0;

					if (!spaceChar && firstSpace >= 0) // text after whitespace - the value starts here
						break;
					if (spaceChar) {
						firstSpace = pos; // remember the whitespace position
					}
				}
			}
			// A line starting with '=' or ':' has an empty key and is dropped.
			if (firstSeparator == 0) { // no key found
				continue;
			}
			if (firstSeparator < 0) { // no separator: whitespace, if any, splits key and value
				if (firstSpace >= 0) {
					addEntry(line.substring(0, firstSpace), line.substring(firstSpace + 1));
				} else {
					addEntry(line, "");
				}
				continue;
			}
			addEntryWithSeparator(line.substring(0, firstSeparator), line.substring(firstSeparator + 1), line.charAt(firstSeparator));
		}
	}

	public void addCommentLine(String commentLine, char commentChar) {
		// Splitting on CR and LF stores one PrefixedText per line; empty lines between are dropped
		// by the tokenizer.
		StringTokenizer tokens = new StringTokenizer(commentLine.trim(), "\n\r");

		while (tokens.hasMoreTokens()) {
			this.lines.add(new PrefixedText(tokens.nextToken(), commentChar));
		}
	}

	public void addEntry(String key, String value) {
		// Entries added without an explicit separator use '='.
		addEntryWithSeparator(key, value, defaultSeparators[0]);
	}

	public void addEntryWithSeparator(String key, String value, char separator) {
		String preparedKey = normalizeKey(key);
		// For a duplicate key only the value is replaced; no new line is added and its position is
		// kept.
		if (containsKey(preparedKey)) {
			getEntry(preparedKey).setValue(value);
		} else {
			NamedOption opt = new NamedOption(preparedKey, value, separator, formatter);
			entries.put(preparedKey, opt);
			lines.add(opt);
		}
	}

	public boolean containsKey(String key) {
		String preparedKey = normalizeKey(key);
		return entries.containsKey(preparedKey);
	}

	public String getValue(String key) {
		String k = normalizeKey(key);
		// Returns null for an unknown key.
		return containsKey(k) ? getEntry(k).getValue() : null;
	}
}
