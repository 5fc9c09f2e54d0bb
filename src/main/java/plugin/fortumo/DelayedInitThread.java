package plugin.fortumo;

// waits one second before running the delayed initialization of the loader
final class DelayedInitThread extends Thread {
	/**
	 * Interruption only shortens the wait; initialization still runs.
	 */
	private LuaLoader loader;
	
	DelayedInitThread(LuaLoader loader) {
		this.loader = loader;
	}
	
	public final void run() {
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {}
		
		LuaLoader.initDelayed(loader);
	}
}
