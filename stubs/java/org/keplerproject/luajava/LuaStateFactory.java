// Stands in for org.keplerproject.luajava.LuaStateFactory (LuaJava by the Kepler Project), which is
// not served by any registry: makes a LuaState on party.iroiro.luajava's Lua 5.1.
package org.keplerproject.luajava;

public class LuaStateFactory {

	public static LuaState newLuaState() {
		return new LuaState();
	}
}
