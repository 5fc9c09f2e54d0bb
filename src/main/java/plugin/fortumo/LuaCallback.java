package plugin.fortumo;

/**
 * A Lua listener held in the registry (ref -1 for none), with the ids that its answer reports.
 */
final class LuaCallback {
	final int ref;
	final String userId;
	final String serviceId;

	/**
	 * FindServiceCallback, FindPaymentHistoryCallback and FindPaymentThread all pass null for
	 * userId.
	 */
	LuaCallback(int ref, String userId, String serviceId) {
		this.ref = ref;
		this.userId = userId;
		this.serviceId = serviceId;
	}
}
