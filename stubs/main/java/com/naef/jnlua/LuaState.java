// Stand-in for the JNLua binding's LuaState (com.naef.jnlua), not served by any registry here.
// The Lua work is done by LuaJ (org.luaj:luaj-jse); this class keeps the JNLua stack API over it.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;

	/**
	 * All standard libraries are opened here, unlike JNLua, where a new LuaState opens none until
	 * openLibs is called.
	 */
	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	/** The stack of the Java function being called; each call from Lua gets its own. */
	private List<LuaValue> stack = new ArrayList<>();

	private LuaValue value(int index) {
		if (index == REGISTRYINDEX) {
			return registry;
		}
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	public int getTop() {
		return stack.size();
	}

	public void pop(int n) {
		for (int i = 0; i < n; i++) {
			popValue();
		}
	}

	public void newTable() {
		push(new LuaTable());
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	public void pushInteger(int n) {
		push(LuaValue.valueOf(n));
	}

	public void pushNumber(double n) {
		push(LuaValue.valueOf(n));
	}

	public void pushString(String s) {
		push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushValue(int index) {
		push(value(index));
	}

	public void pushJavaFunction(final JavaFunction function) {
		push(new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				List<LuaValue> caller = stack;
				stack = new ArrayList<>();
				try {
					for (int i = 1; i <= args.narg(); i++) {
						push(args.arg(i));
					}
					int n = function.invoke(LuaState.this);
					return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[0]));
				} catch (RuntimeException e) {
					throw e instanceof LuaError ? e : new LuaError(String.valueOf(e.getMessage()));
				} finally {
					stack = caller;
				}
			}
		});
	}

	public void setField(int index, String key) {
		LuaValue table = value(index);
		table.set(key, popValue());
	}

	public void getField(int index, String key) {
		push(value(index).get(key));
	}

	public void setGlobal(String name) {
		globals.set(name, popValue());
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	public void rawGet(int index, int key) {
		push(value(index).rawget(key));
	}

	public boolean isNil(int index) {
		return value(index).isnil();
	}

	public boolean toBoolean(int index) {
		return value(index).toboolean();
	}

	public int toInteger(int index) {
		LuaValue n = value(index).tonumber();
		return n.isnil() ? 0 : n.toint();
	}

	public double toNumber(int index) {
		LuaValue n = value(index).tonumber();
		return n.isnil() ? 0 : n.todouble();
	}

	/** Strings and numbers as a string, null for the other types. */
	public String toString(int index) {
		LuaValue v = value(index);
		return v.isstring() ? v.tojstring() : null;
	}

	public void checkType(int index, LuaType type) {
		LuaValue v = value(index);
		if (v.type() != type.ordinal()) {
			throw new LuaError("bad argument #" + index + " (" + type.name().toLowerCase() + " expected, got "
					+ v.typename() + ")");
		}
	}

	public String checkString(int index) {
		return value(index).checkjstring();
	}

	public int checkInteger(int index) {
		return value(index).checkint();
	}

	public double checkNumber(int index) {
		return value(index).checkdouble();
	}

	public boolean checkBoolean(int index) {
		return value(index).checkboolean();
	}

	/** Pops the top value into the table at index under a new integer key and returns that key. */
	public int ref(int index) {
		LuaValue table = value(index);
		LuaValue v = popValue();
		int key = table.rawlen() + 1;
		table.rawset(key, v);
		return key;
	}

	public void unref(int index, int ref) {
		value(index).rawset(ref, LuaValue.NIL);
	}

	/** Fills the global table name with the functions and leaves it on the stack. */
	public void register(String name, NamedJavaFunction[] functions) {
		LuaValue table = globals.get(name);
		if (!table.istable()) {
			table = new LuaTable();
			globals.set(name, table);
		}
		for (NamedJavaFunction function : functions) {
			pushJavaFunction(function);
			table.set(function.getName(), popValue());
		}
		push(table);
	}

	/** Pushes the compiled chunk as a function. */
	public void load(String chunk, String chunkName) {
		push(globals.load(chunk, chunkName));
	}

	/** Calls the function below the nargs arguments on top; nresults -1 keeps all results. */
	public void call(int nargs, int nresults) {
		LuaValue[] args = new LuaValue[nargs];
		for (int i = nargs - 1; i >= 0; i--) {
			args[i] = popValue();
		}
		Varargs results = popValue().invoke(args);
		int n = nresults < 0 ? results.narg() : nresults;
		for (int i = 1; i <= n; i++) {
			push(results.arg(i));
		}
	}
}
