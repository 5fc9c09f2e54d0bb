// Stand-in for the Lua game engine host's environment (com.ansca.corona), which is not here.
package com.ansca.corona;

public final class CoronaEnvironment {
	static CoronaActivity activity;

	private CoronaEnvironment() {
	}

	/** The CoronaActivity created last, or null before one is created. */
	public static CoronaActivity getCoronaActivity() {
		return activity;
	}
}
