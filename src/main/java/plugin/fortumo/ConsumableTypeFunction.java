/*
 * Lua-callable function that reads the consumable argument through the loader and, when a value
 * comes back, writes a numeric type into the table at stack index 1.
 */
package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

final class ConsumableTypeFunction implements JavaFunction {
	private LuaLoader loader;
	
	ConsumableTypeFunction(LuaLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public final int invoke(LuaState state) {
		Object[] consumableReturn = { null };
		int retVal = loader.readArgs(state, "consumable", null, 3, consumableReturn); 

		if (consumableReturn[0] != null) {
        	// A true value becomes type 0 and false becomes type 1.
        	if ((Boolean) consumableReturn[0]) {
        		state.pushNumber(0.0);
        	} else {
        		state.pushNumber(1.0);
        	}
        	
        	state.setField(1, "type");
		}

		return retVal;
	}
}
