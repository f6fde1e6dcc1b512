package com.dorsavo.common.live;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

class LuaPrintFunction extends JavaFunction {
	final LuaParser parser;

	LuaPrintFunction(final LuaParser parser, final LuaState L) {
		super(L);
		this.parser = parser;
	}

	/**
	 * Like log, but it appends to the output buffer with no separator and does not clear it;
	 * evalLua takes that buffer as the script's result.
	 */
	public int execute() {
		int n = L.getTop();
		int i;
		for (i = 2; i <= n; ++i) {
			int t = L.type(i);
			String tname = L.typeName(t);
			String s = null;
			if (tname.equals("userdata")) {
				Object o = L.toJavaObject(i);
				if (o != null) {
					s = o.toString();
				}
			} else if (tname.equals("boolean")) {
				if (L.toBoolean(i)) {
					s = "true";
				} else {
					s = "false";
				}
			} else {
				// Strings and everything convertible to
				// a string (such as numbers) are
				// converted with lua_toString
				s = L.toString(i);
			}
			if (s == null) {
				// Non-convertible values are shown
				// with their type name.
				s = tname;
			}
			parser.output.append(s);
		}

		return 0; // returns nothing
	}
}
