// Stands in for org.keplerproject.luajava.LuaException (LuaJava by the Kepler Project), which is
// not served by any registry: an error of the Lua state or of a Java function called from Lua.
package org.keplerproject.luajava;

public class LuaException extends Exception {

	public LuaException(String message) {
		super(message);
	}
}
