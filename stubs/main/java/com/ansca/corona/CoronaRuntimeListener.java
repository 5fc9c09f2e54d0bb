// Stand-in for the Lua game engine host's runtime listener (com.ansca.corona), which is not here.
package com.ansca.corona;

public interface CoronaRuntimeListener {
	void onExiting(CoronaRuntime runtime);
}
