package plugin.fortumo;

import java.util.List;

/**
 * Same as ScriptCallbackHolder, with the payments as extra.
 */
final class ScriptCallbackArgs {
	final LuaCallback callback;
	final String name;
	final int value;
	/**
	 * Raw List. FindPaymentHistoryCallback fills it with PaymentResponse items.
	 */
	final List extra;

	ScriptCallbackArgs(LuaCallback callback, String name, int value, List extra) {
		this.callback = callback;
		this.name = name;
		this.value = value;
		this.extra = extra;
	}
}
