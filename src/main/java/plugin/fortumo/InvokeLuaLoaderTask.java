/*
 * Corona runtime task that reports a billing status to a registered Lua callback. It pushes the
 * function from the registry, releases the reference and calls it with a single payment result.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

final class InvokeLuaLoaderTask implements CoronaRuntimeTask {
	private PurchaseCallbackHolder holder;
	
	InvokeLuaLoaderTask(PurchaseCallbackHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void executeUsing(CoronaRuntime runtime) {
		try {
			LuaState state = runtime.getLuaState();
			
			// -1 means no callback reference is registered
			if (holder.callback.ref != -1) {
				state.rawGet(LuaState.REGISTRYINDEX, holder.callback.ref);
				state.unref(LuaState.REGISTRYINDEX, holder.callback.ref);
		        
				// Only the billing status, service id and user id are filled in, and every other
				// field is null.
				LuaLoader.pushPaymentResult(state, holder.billingStatus, null, null, null, 
		        		null, null, 
		        		null, null, 
		        		holder.callback.serviceId, holder.callback.userId);
				state.call(1, 0);
			}
		} catch (Exception ex) {}
	}
}
