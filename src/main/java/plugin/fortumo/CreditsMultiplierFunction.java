package plugin.fortumo;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/**
 * Reads the creditsMultiplier number argument from stack index 1 and returns the count from
 * readArgs.
 */
final class CreditsMultiplierFunction implements JavaFunction {
	private LuaLoader loader;
	
	CreditsMultiplierFunction(LuaLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public final int invoke(LuaState state) {
		return loader.readArgs(state, "creditsMultiplier", null, 1, null);
	}
}
