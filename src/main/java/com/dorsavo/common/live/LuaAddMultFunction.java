/*
 * Lua function that returns both the sum and the product of its two numeric arguments.
 */
package com.dorsavo.common.live;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

class LuaAddMultFunction extends JavaFunction {
    final LuaParser parser;

    LuaAddMultFunction(final LuaParser parser, final LuaState paramLuaState) {
        super(paramLuaState);
        this.parser = parser;
    }

    public int execute() {
        // Arguments are read from index 2 onward, as in the other callbacks; e.g. addmult(2, 3)
        // returns 5 and 6.
        double a = this.L.toNumber(2);
        double b = this.L.toNumber(3);
        this.L.pushNumber(a + b);
        this.L.pushNumber(a * b);
        return 2;
    }
}
