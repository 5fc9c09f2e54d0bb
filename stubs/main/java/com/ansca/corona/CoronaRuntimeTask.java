// Stand-in for the Lua game engine host's runtime task (com.ansca.corona), which is not here.
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
