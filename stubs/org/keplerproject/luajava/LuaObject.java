/*
 * Stand-in for the LuaJava binding's LuaObject (no registry serves it): one Lua value taken from
 * a LuaState's stack, over the served luaj interpreter. Only the members that the project calls.
 */
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;

public class LuaObject {

	private final LuaValue value;

	LuaObject(LuaValue value) {
		this.value = value;
	}

	public int type() {
		return value.type();
	}

	public boolean isNil() {
		return value.isnil();
	}

	/** True for strings and numbers, which Lua turns into each other. */
	public boolean isString() {
		return value.isstring();
	}

	public boolean isNumber() {
		return value.isnumber();
	}

	/** The text of a string or number, else null. */
	public String getString() {
		return value.isstring() ? value.tojstring() : null;
	}

	public double getNumber() {
		return value.todouble();
	}

	public boolean getBoolean() {
		return value.toboolean();
	}

	public byte[] getBytes() {
		return value.isstring() ? LuaState.bytes(value) : null;
	}
}
