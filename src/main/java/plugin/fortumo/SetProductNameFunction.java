/*
 * req:setProductName(s) writes s, or nil to clear it, into productName, which makePayment requires
 * for non-consumable payments.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class SetProductNameFunction implements JavaFunction {
    private LuaLoader loader;

    SetProductNameFunction(LuaLoader loader) {
        this.loader = loader;
    }

    public final int invoke(LuaState luaState) {
        return loader.readArgs(luaState, "productName", null, 0, null);
    }
}
