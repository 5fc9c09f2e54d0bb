// Stand-in for the JNLua binding's NamedJavaFunction (com.naef.jnlua), not served by any registry here.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
