package plugin.fortumo;

/**
 * What InvokeLuaCallbackTask hands to the callback: the service id as name and its status as value.
 */
final class ScriptCallbackHolder {
	final LuaCallback callback;
	final String name;
	/**
	 * The service status, with the service id as name.
	 */
	final int value;

	ScriptCallbackHolder(LuaCallback callback, String name, int value) {
		this.callback = callback;
		this.name = name;
		this.value = value;
	}
}
