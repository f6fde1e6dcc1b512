/*
 * Compiles patterns written between delimiters with trailing flag letters, such as "/ab+/i",
 * caches each compiled Pattern under its full text, and collects every match with its groups. With
 * wildcards allowed, unanchored ends are padded so the pattern may match inside longer text.
 */
package com.dorsavo.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternMatcher {
	/**
	 * Keyed by the whole pattern string including delimiters and flags; entries are never removed.
	 */
	private static HashMap patternCache = new HashMap();

	private static Pattern compilePattern(String pattern, boolean allowWildcards) {
		Pattern p;
		if (patternCache.containsKey(pattern)) {
			p = (Pattern) patternCache.get(pattern);
		} else {
			char delimiter = pattern.charAt(0);
			// The closing delimiter is the matching bracket for <, {, [ or (, otherwise the same
			// char; e.g. "/ab+/i" gives endPos 4 and flags "i".
			int endPos = pattern.lastIndexOf(delimiter == '<' ? '>' : (delimiter == '{' ? '}' : (delimiter == '[' ? ']' : (delimiter == '(' ? ')' : delimiter))));
			if (endPos == -1)
				throw new RuntimeException("Invalid pattern: " + pattern);
			char[] modChars = pattern.substring(endPos + 1).toCharArray();
			int flags = 0;
			for (int i = 0; i < modChars.length; i++) {
				// Unknown flag letters are ignored.
				switch (modChars[i]) {
					case 'd':
						flags |= Pattern.UNIX_LINES;
						break;
					case 'i':
						flags |= Pattern.CASE_INSENSITIVE;
						break;
					case 'm':
						flags |= Pattern.MULTILINE;
						break;
					case 's':
						flags |= Pattern.DOTALL;
						break;
					case 'u':
						flags |= Pattern.UNICODE_CASE;
						break;
					case 'x':
						flags |= Pattern.COMMENTS;
						break;
				}
			}
			String innerPattern = pattern.substring(1, endPos);
			// Unanchored ends get a lazy .*?, so "ab" becomes ".*?ab.*?".
			if (allowWildcards) {
				if (innerPattern.charAt(0) != '^')
					innerPattern = ".*?" + innerPattern;
				if (innerPattern.charAt(innerPattern.length() - 1) != '$')
					innerPattern += ".*?";
			}
			p = Pattern.compile(innerPattern, flags);
			patternCache.put(pattern, p);
		}
		return p;
	}

	public static boolean matchAll(String pattern, String text, List allMatches) {
		Pattern p = compilePattern(pattern, true);

		Matcher m = p.matcher(text);

		ArrayList groups;
		int groupCount = m.groupCount();
		boolean found = false;

		// Cleared first so the list holds only this call's matches.
		if (allMatches != null)
			allMatches.clear();
		// Each match adds a list of groups 0 through groupCount; with a null list only the boolean
		// result is produced.
		while (m.find()) {
			found = true;
			groups = new ArrayList();
			for (int i = 0; i <= groupCount; i++) {
				if (allMatches != null)
					groups.add(m.group(i));
			}
			if (allMatches != null)
				allMatches.add(groups);
		}
		return found;
	}
}
