/*
 * req:setPriceCurrency(s) writes string s, or nil to clear it, into the request's priceCurrency
 * field for makePayment.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class SetPriceCurrencyFunction implements JavaFunction {
    private LuaLoader loader;

    SetPriceCurrencyFunction(LuaLoader loader) {
        this.loader = loader;
    }

    public final int invoke(LuaState luaState) {
        return loader.readArgs(luaState, "priceCurrency", null, 0, null);
    }
}
