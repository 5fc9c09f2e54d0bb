package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

/**
 * Runs on the UI thread. Once the payment screen has finished the result goes to the Lua runtime;
 * until then it is kept in the loader, which UiStateChangeListener delivers when the screen finishes.
 */
final class ResultNotifyRunnable implements Runnable {
	final LuaLoader loader;
	final LuaLoader.PaymentResult result;
	private boolean uiFinished;
	private CoronaRuntimeTaskDispatcher dispatcher;

	ResultNotifyRunnable(LuaLoader loader, boolean uiFinished, LuaLoader.PaymentResult result,
			CoronaRuntimeTaskDispatcher dispatcher) {
		this.loader = loader;
		this.uiFinished = uiFinished;
		this.result = result;
		this.dispatcher = dispatcher;
	}

	@Override
	public final void run() {
		// uiFinished is fixed when the runnable is built, not checked when it runs.
		if (uiFinished) {
			dispatcher.send(new ListenerNotifyTask(this));
		} else {
			// A newer result replaces a stored one that was never delivered.
			loader.paymentResult = result;
		}
	}
}
