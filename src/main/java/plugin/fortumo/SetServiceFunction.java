/*
 * req:setService(id, secret) writes argument 2 to serviceId and argument 3 to appSecret; nil for
 * either clears that field.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class SetServiceFunction implements JavaFunction {
    private LuaLoader loader;

    SetServiceFunction(LuaLoader loader) {
        this.loader = loader;
    }

    public final int invoke(LuaState luaState) {
        return loader.readArgs(luaState, "serviceId", "appSecret", 0, null);
    }
}
