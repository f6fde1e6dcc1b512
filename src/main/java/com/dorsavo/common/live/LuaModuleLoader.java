/*
 * Module searcher added to Lua's package loaders. It opens the asset "<name>.lua", where the name
 * is the top stack value, and loads it as a chunk. If loading fails, it instead pushes an error
 * message string that includes the stack trace.
 */
package com.dorsavo.common.live;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

class LuaModuleLoader extends JavaFunction {
	final LuaParser parser;

	LuaModuleLoader( final LuaParser parser, final LuaState L) {
		super(L);
		this.parser = parser;
	}

	public int execute() {
		String mod = L.toString(-1);
		AssetManager asset = parser.context.getAssets();
		try {
			InputStream is = asset.open(mod + ".lua");
			byte[] buffer = LuaParser.readAll(is);
			is.close();
			// The module name is also used as the chunk name, and the loaded chunk is reported as
			// the one result.
			L.LloadBuffer(buffer, mod);
		} catch (Exception ex) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ex.printStackTrace(new PrintStream(b));
			L.pushString("Cannot load module " + mod + ":\n" + b.toString());
		}
		return 1;
	}

}
