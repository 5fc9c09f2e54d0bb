package plugin.fortumo;

/**
 * What InvokeLuaLoaderTask reports to the purchase callback.
 */
final class PurchaseCallbackHolder {
	final LuaCallback callback;
	/**
	 * FindPaymentThread fills this from MpUtils.getNonConsumablePaymentStatus.
	 */
	final int billingStatus;

	PurchaseCallbackHolder(LuaCallback callback, int billingStatus) {
		this.callback = callback;
		this.billingStatus = billingStatus;
	}
}
