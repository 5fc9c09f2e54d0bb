// Stand-in for the Lua game engine host's runtime (com.ansca.corona), which is not here: it runs
// Lua scripts, and its require loads a Java plug-in as the engine does.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaRuntime {
	private static final Map<LuaState, CoronaRuntime> RUNTIMES = new WeakHashMap<>();

	private final LuaState luaState = new LuaState();
	private final List<CoronaRuntimeListener> listeners = new ArrayList<>();

	public CoronaRuntime() {
		synchronized (RUNTIMES) {
			RUNTIMES.put(luaState, this);
		}
		luaState.pushJavaFunction(new JavaFunction() {
			public int invoke(LuaState state) {
				return require(state.toString(1));
			}
		});
		luaState.setGlobal("require");
	}

	static CoronaRuntime of(LuaState luaState) {
		synchronized (RUNTIMES) {
			return RUNTIMES.get(luaState);
		}
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** Module a.b is the class a.b.LuaLoader, invoked with the module name as argument 1. */
	private int require(String module) {
		luaState.getGlobal("package");
		luaState.getField(-1, "loaded");
		luaState.getField(-1, module);
		if (luaState.isNil(-1)) {
			luaState.pop(1);
			JavaFunction loader;
			try {
				loader = (JavaFunction) Class.forName(module + ".LuaLoader").getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				throw new IllegalStateException("error loading module '" + module + "': " + cause.getMessage(), cause);
			}
			if (loader instanceof CoronaRuntimeListener) {
				listeners.add((CoronaRuntimeListener) loader);
			}
			luaState.pushJavaFunction(loader);
			luaState.pushString(module);
			luaState.call(1, 1);
			luaState.pushValue(-1);
			luaState.setField(-3, module);
		}
		return 1;
	}

	/** Runs a Lua script as the engine runs main.lua. */
	public void run(String script, String name) {
		luaState.load(script, name);
		luaState.call(0, 0);
	}

	/** Ends the runtime: every plug-in that listens hears onExiting. */
	public void exit() {
		for (CoronaRuntimeListener listener : listeners) {
			listener.onExiting(this);
		}
		listeners.clear();
	}
}
