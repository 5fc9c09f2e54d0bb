/*
 * Receives a lookup's answer through ey.c and forwards the service id, its status and the payment
 * list to the Corona runtime as one InvokeLuaCallbackWithArgsTask, which carries the listener ref.
 */
package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

import java.util.List;

import mp.PaymentResponse;
import mp.lib.ey;

/**
 * Hands the service status and its stored payments to the Lua listener through the dispatcher.
 */
final class FindPaymentHistoryCallback implements ey.c {
	private LuaLoader loader;
	private int listener;
	private CoronaRuntimeTaskDispatcher dispatcher;

	FindPaymentHistoryCallback(LuaLoader loader, int listener, CoronaRuntimeTaskDispatcher dispatcher) {
		this.loader = loader;
		this.listener = listener;
		this.dispatcher = dispatcher;
	}

	@Override
	public final void a(String serviceId, int serviceStatus, List<PaymentResponse> payments) {
		// The service id goes into both the LuaCallback and the name slot, and the user id is
		// null.
		dispatcher.send(new InvokeLuaCallbackWithArgsTask(new ScriptCallbackArgs(
				new LuaCallback(listener, null, serviceId), serviceId, serviceStatus, payments)));
	}
}
