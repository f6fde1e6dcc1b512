// Stands in for org.keplerproject.luajava.JavaFunction (LuaJava by the Kepler Project), which is
// not served by any registry: a Java function callable from Lua. As in LuaJava, execute() sees the
// function itself at stack index 1 and the call's arguments from index 2, and returns the number
// of results it left on the top of the stack.
package org.keplerproject.luajava;

public abstract class JavaFunction {
	protected LuaState L;

	public JavaFunction(LuaState L) {
		this.L = L;
	}

	public abstract int execute() throws LuaException;

	public void register(String name) throws LuaException {
		L.pushJavaFunction(this);
		L.setGlobal(name);
	}
}
