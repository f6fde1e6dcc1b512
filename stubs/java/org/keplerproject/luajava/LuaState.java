// Stands in for org.keplerproject.luajava.LuaState (LuaJava by the Kepler Project), which is not
// served by any registry: the members LuaParser and its Lua functions call, handed on to
// party.iroiro.luajava's Lua 5.1. Java objects pushed here are reached from Lua as in LuaJava
// (obj.field, obj:method(...), static members included).
package org.keplerproject.luajava;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import party.iroiro.luajava.JFunction;
import party.iroiro.luajava.Lua;
import party.iroiro.luajava.lua51.Lua51;
import party.iroiro.luajava.lua51.Lua51Natives;

public class LuaState {
	private static final int LUA_ERRFILE = 6;

	private final Lua51 lua = new Lua51();
	private final Lua51Natives C = (Lua51Natives) lua.getLuaNatives();
	private final long p = lua.getPointer();

	LuaState() {
	}

	public void openLibs() {
		lua.openLibraries();
	}

	public void close() {
		lua.close();
	}

	public int getTop() {
		return lua.getTop();
	}

	public void setTop(int idx) {
		lua.setTop(idx);
	}

	public void pop(int n) {
		lua.pop(n);
	}

	public void insert(int idx) {
		lua.insert(idx);
	}

	public void remove(int idx) {
		lua.remove(idx);
	}

	public void concat(int n) {
		lua.concat(n);
	}

	public void getGlobal(String name) {
		lua.getGlobal(name);
	}

	public void setGlobal(String name) {
		lua.setGlobal(name);
	}

	public void getField(int idx, String k) {
		lua.getField(idx, k);
	}

	public void setField(int idx, String k) {
		lua.setField(idx, k);
	}

	public void rawSetI(int idx, int n) {
		lua.rawSetI(idx, n);
	}

	public int objLen(int idx) {
		return (int) C.lua_objlen(p, idx);
	}

	public int type(int idx) {
		return C.lua_type(p, idx);
	}

	public String typeName(int type) {
		return C.lua_typename(p, type);
	}

	public String toString(int idx) {
		return C.lua_tostring(p, idx);
	}

	public boolean toBoolean(int idx) {
		return lua.toBoolean(idx);
	}

	public double toNumber(int idx) {
		return lua.toNumber(idx);
	}

	public Object toJavaObject(int idx) {
		return lua.toJavaObject(idx);
	}

	public void pushString(String s) {
		lua.push(s);
	}

	public void pushNumber(double n) {
		lua.push(n);
	}

	public void pushJavaObject(Object obj) {
		lua.pushJavaObject(obj);
	}

	// Lua sees a function; when called, the function itself goes below the arguments.
	public void pushJavaFunction(final JavaFunction f) throws LuaException {
		lua.push(new JFunction() {
			public int __call(Lua l) {
				l.pushJavaObject(f);
				l.insert(1);
				try {
					return f.execute();
				} catch (LuaException e) {
					l.push(e.getMessage());
					return -1;
				}
			}
		});
	}

	public int LloadBuffer(byte[] buff, String name) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(buff.length);
		buffer.put(buff).flip();
		return C.luaJ_loadbuffer(p, buffer, buff.length, name);
	}

	public int LloadFile(String fileName) {
		byte[] buff;
		try {
			buff = Files.readAllBytes(Paths.get(fileName));
		} catch (Exception e) {
			lua.push("cannot open " + fileName);
			return LUA_ERRFILE;
		}
		return LloadBuffer(buff, "@" + fileName);
	}

	public int pcall(int nArgs, int nResults, int errFunc) {
		return C.lua_pcall(p, nArgs, nResults, errFunc);
	}
}
