/*
 * Stand-in for the LuaJava binding's JavaFunction (no registry serves it), over the served luaj
 * interpreter: a Java function that Lua code calls by the global name it is registered under.
 * During execute the state's stack holds the function at index 1 and the call's arguments from
 * index 2; the last execute() values pushed are what Lua gets back.
 */
package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public abstract class JavaFunction {

	protected LuaState L;

	public JavaFunction(LuaState L) {
		this.L = L;
	}

	/** Runs the function; returns how many values it pushed for Lua. */
	public abstract int execute();

	public LuaObject getParam(int index) {
		return L.getLuaObject(index);
	}

	/** Makes this function the Lua global {@code name}. */
	public void register(String name) {
		L.globals.set(name, new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				List<LuaValue> outer = L.stack;
				L.stack = new ArrayList<LuaValue>();
				try {
					L.push(this);
					for (int i = 1; i <= args.narg(); i++)
						L.push(args.arg(i));
					int count = execute();
					int top = L.stack.size();
					return LuaValue.varargsOf(L.stack.subList(top - count, top).toArray(new LuaValue[count]));
				} finally {
					L.stack = outer;
				}
			}
		});
	}
}
