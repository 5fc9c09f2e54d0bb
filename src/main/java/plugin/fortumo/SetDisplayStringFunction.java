/*
 * Lua method req:setDisplayString(s) writes string s, or nil to clear it, into displayString,
 * which makePayment reads.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class SetDisplayStringFunction implements JavaFunction {
    private LuaLoader loader;

    SetDisplayStringFunction(LuaLoader loader) {
        this.loader = loader;
    }

    public final int invoke(LuaState luaState) {
        return loader.readArgs(luaState, "displayString", null, 0, null);
    }
}
