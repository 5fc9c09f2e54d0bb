/*
 * Corona runtime task that fetches a registered Lua callback, frees its registry reference and
 * calls it with one payment-history argument built from the holder's value, name and extra data.
 * Exceptions are swallowed.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

final class InvokeLuaCallbackWithArgsTask implements CoronaRuntimeTask {
	private ScriptCallbackArgs holder;
	
	InvokeLuaCallbackWithArgsTask(ScriptCallbackArgs holder) {
		this.holder = holder;
	}

	public final void executeUsing(CoronaRuntime runtime) {
		try {
			LuaState state = runtime.getLuaState();
			
			// -1 means no callback reference is registered
			if (holder.callback.ref != -1) {
				state.rawGet(LuaState.REGISTRYINDEX, holder.callback.ref);
				state.unref(LuaState.REGISTRYINDEX, holder.callback.ref);
		        
				// Unlike the plain callback task, the extra data is passed through instead of
				// null.
				LuaLoader.pushPaymentHistory(state, holder.value, holder.name, holder.extra);
				state.call(1, 0);
			}
		} catch (Exception ex) {}
	}
}
