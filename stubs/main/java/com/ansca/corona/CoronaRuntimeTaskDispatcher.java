// Stand-in for the Lua game engine host's task dispatcher (com.ansca.corona), which is not here.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
	private final CoronaRuntime runtime;

	public CoronaRuntimeTaskDispatcher(LuaState luaState) {
		runtime = CoronaRuntime.of(luaState);
	}

	/** Runs the task later on the main thread with this dispatcher's runtime. */
	public void send(final CoronaRuntimeTask task) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				task.executeUsing(runtime);
			}
		});
	}
}
