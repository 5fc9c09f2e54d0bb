package plugin.fortumo;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;

import mp.MpUtils;

/**
 * Looks up the status of a non-consumable product off the UI thread, then hands it to the Lua
 * listener through the dispatcher.
 */
final class FindPaymentThread extends Thread {
	private LuaLoader loader;
	private String serviceId;
	private String appSecret;
	private String productName;
	private int listener;
	private CoronaRuntimeTaskDispatcher dispatcher;

	FindPaymentThread(LuaLoader loader, String serviceId, String appSecret, String productName, int listener,
			CoronaRuntimeTaskDispatcher dispatcher) {
		this.loader = loader;
		this.serviceId = serviceId;
		this.appSecret = appSecret;
		this.productName = productName;
		this.listener = listener;
		this.dispatcher = dispatcher;
	}

	@Override
	public final void run() {
		// This lookup is why the class is a thread. The status it returns becomes billingStatus.
		int status = MpUtils.getNonConsumablePaymentStatus(loader.activity, serviceId, appSecret, productName);
		dispatcher.send(new InvokeLuaLoaderTask(
				new PurchaseCallbackHolder(new LuaCallback(listener, null, serviceId), status)));
	}
}
