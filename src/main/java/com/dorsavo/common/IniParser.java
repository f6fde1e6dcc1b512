package com.dorsavo.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Sections are keyed by their trimmed name, e.g. "[ app ]" is "app".
 */
public class IniParser {
	// The line kept for a blank line of a section.
	public static final String emptyOption = "";

	private Map sections = new HashMap();

	public void loadFromPath(String path) throws IOException {
		// The file is closed even when parsing throws. A missing file is an IOException.
		InputStream in = new FileInputStream(path);
		try {
			loadStream(in);
		} finally {
			in.close();
		}
	}

	// Lines before the first [section] are skipped; each section's lines are parsed by IniSection.
	public void loadStream(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				IniSection section = (IniSection) sections.get(name);
				// A repeated header reuses the section already made, and its lines are parsed into
				// it again.
				if (section == null) {
					section = new IniSection(name, null, false);
					sections.put(name, section);
				}
				section.parse(reader);
			}
		}
	}

	public String getValue(String section, String key) {
		IniSection s = (IniSection) sections.get(section);
		// A missing section gives null, just as a missing key does.
		return s == null ? null : s.getValue(key);
	}
}
