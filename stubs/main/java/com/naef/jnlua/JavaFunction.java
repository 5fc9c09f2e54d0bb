// Stand-in for the JNLua binding's JavaFunction (com.naef.jnlua), not served by any registry here.
package com.naef.jnlua;

public interface JavaFunction {
	/** Sees its arguments at stack indexes 1..n; returns how many results it left on top. */
	int invoke(LuaState luaState);
}
