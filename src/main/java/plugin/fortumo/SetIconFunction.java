/*
 * req:setIcon(n) writes number n into icon, which makePayment rounds to an int; a non-number
 * raises a Lua error.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class SetIconFunction implements JavaFunction {
    private LuaLoader loader;

    SetIconFunction(LuaLoader loader) {
        this.loader = loader;
    }

    public final int invoke(LuaState luaState) {
        return loader.readArgs(luaState, "icon", null, 2, null);
    }
}
