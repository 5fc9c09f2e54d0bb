/*
 * Receives a lookup's answer through ey.c and sends only the service id and status on to the
 * runtime as an InvokeLuaCallbackTask for the listener ref.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

import java.util.List;

import mp.PaymentResponse;
import mp.lib.ey;

/**
 * Hands the service status to the Lua listener through the dispatcher.
 */
final class FindServiceCallback implements ey.c {
	private LuaLoader loader;
	private int listener;
	private CoronaRuntimeTaskDispatcher dispatcher;

	FindServiceCallback(LuaLoader loader, int listener, CoronaRuntimeTaskDispatcher dispatcher) {
		this.loader = loader;
		this.listener = listener;
		this.dispatcher = dispatcher;
	}

	@Override
	public final void a(String serviceId, int serviceStatus, List<PaymentResponse> payments) {
		// The payment list is dropped here; FindPaymentHistoryCallback is the variant that
		// forwards it.
		dispatcher.send(new InvokeLuaCallbackTask(
				new ScriptCallbackHolder(new LuaCallback(listener, null, serviceId), serviceId, serviceStatus)));
	}
}
