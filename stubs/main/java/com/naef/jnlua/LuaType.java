// Stand-in for the JNLua binding's LuaType (com.naef.jnlua); the order follows Lua's type codes.
package com.naef.jnlua;

public enum LuaType {
	NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
