/*
 * req:setPriceAmount(s) writes string s, or nil to clear it, into the request's priceAmount field
 * for makePayment.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class SetPriceAmountFunction implements JavaFunction {
    private LuaLoader loader;

    SetPriceAmountFunction(LuaLoader loader) {
        this.loader = loader;
    }

    public final int invoke(LuaState luaState) {
        return loader.readArgs(luaState, "priceAmount", null, 0, null);
    }
}
