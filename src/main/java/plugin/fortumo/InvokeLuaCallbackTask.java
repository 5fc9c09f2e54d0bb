/*
 * Corona runtime task that calls a Lua callback kept in the registry with one payment-history
 * argument built from the holder's value and name. Any exception is swallowed.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

final class InvokeLuaCallbackTask implements CoronaRuntimeTask {
	private ScriptCallbackHolder holder;
	
	InvokeLuaCallbackTask(ScriptCallbackHolder holder) {
		this.holder = holder;
	}

	public final void executeUsing(CoronaRuntime runtime) {
		try {
			LuaState state = runtime.getLuaState();
			
			// -1 means no callback reference is registered
			if (holder.callback.ref != -1) {		
				state.rawGet(LuaState.REGISTRYINDEX, holder.callback.ref);
				// The function is already on the stack, so freeing its reference here does not
				// drop it.
				state.unref(LuaState.REGISTRYINDEX, holder.callback.ref);
		        
				LuaLoader.pushPaymentHistory(state, holder.value, holder.name, null);
				state.call(1, 0);
			}
		} catch (Exception ex) {}
	}
}
