/*
 * req:setType(n) writes n into type through readArgs, then sets consumable to match, so
 * makePayment sees the two fields in step. For example, setType(2) leaves type 2 and consumable
 * true.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class SetTypeFunction implements JavaFunction {
    private LuaLoader loader;

    SetTypeFunction(LuaLoader loader) {
        this.loader = loader;
    }

    public final int invoke(LuaState luaState) {
        Object[] ref = new Object[1];

        int ret = loader.readArgs(luaState, "type", null, 2, ref);
        if (ref[0] != null) {
            // Type 1 (non-consumable) clears the consumable flag, any other type sets it
            if (((Integer) ref[0]).intValue() == 1) {
                luaState.pushBoolean(false);
            } else {
                luaState.pushBoolean(true);
            }
            luaState.setField(1, "consumable");
        }

        return ret;
    }
}
