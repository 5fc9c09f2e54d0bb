package plugin.fortumo;

// waits one second before ending the loader's payment-in-progress guard
final class PaymentInProgressResetThread extends Thread {
	private LuaLoader loader;
	
	PaymentInProgressResetThread(LuaLoader loader) {
		this.loader = loader;
	}
	
	/**
	 * Interruption only shortens the wait; the reset still runs.
	 */
	public final void run() {
		try {
			// The guard stays set for 1000 ms after this thread starts.
			Thread.sleep(1000L);
		} catch (InterruptedException e) {}
		
		LuaLoader.resetPaymentInProgress(loader);
	}
}
