/*
 * Stand-in for the LuaJava binding's LuaState (no registry serves it), over the served luaj
 * interpreter. It keeps a value stack on the Java side: a JavaFunction called from Lua sees its
 * own function at index 1 and the arguments from index 2, and what it pushes last goes back to
 * Lua. Only the members that the project calls.
 */
package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {

	public static final Integer LUA_TNIL = LuaValue.TNIL;
	public static final Integer LUA_TBOOLEAN = LuaValue.TBOOLEAN;
	public static final Integer LUA_TNUMBER = LuaValue.TNUMBER;
	public static final Integer LUA_TSTRING = LuaValue.TSTRING;
	public static final Integer LUA_TTABLE = LuaValue.TTABLE;

	final Globals globals = JsePlatform.standardGlobals();
	List<LuaValue> stack = new ArrayList<LuaValue>();

	private int absolute(int index) {
		return index < 0 ? stack.size() + index : index - 1;
	}

	LuaValue value(int index) {
		int i = absolute(index);
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	void push(LuaValue value) {
		stack.add(value);
	}

	/** Loads and runs a chunk; 0 on success, else 1 with the error message pushed. */
	public int LdoString(String chunk) {
		try {
			globals.load(chunk, "plugin").call();
			return 0;
		} catch (LuaError e) {
			pushString(e.getMessage());
			return 1;
		}
	}

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	/** Calls the function below the top {@code args} values; 0 on success, else 1 with the error pushed. */
	public int pcall(int args, int results, int handler) {
		int base = stack.size() - args - 1;
		LuaValue function = stack.get(base);
		LuaValue[] values = stack.subList(base + 1, stack.size()).toArray(new LuaValue[args]);
		setTop(base);
		try {
			Varargs out = function.invoke(values);
			for (int i = 1; i <= results; i++)
				push(out.arg(i));
			return 0;
		} catch (LuaError e) {
			pushString(e.getMessage());
			return 1;
		}
	}

	public void pushString(String text) {
		push(text == null ? LuaValue.NIL : LuaValue.valueOf(text));
	}

	public void pushString(byte[] bytes) {
		push(LuaValue.valueOf(bytes));
	}

	public void pushBoolean(boolean value) {
		push(LuaValue.valueOf(value));
	}

	public void pushNumber(double value) {
		push(LuaValue.valueOf(value));
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void newTable() {
		push(new LuaTable());
	}

	/** t[key] = top, where t sits at {@code index}; pops the value. */
	public void setField(int index, String key) {
		LuaValue table = value(index);
		table.set(key, stack.remove(stack.size() - 1));
	}

	public void getField(int index, String key) {
		push(value(index).get(key));
	}

	/** Pops a key and pushes the next key and value of the table at {@code index}; 0 at the end. */
	public int next(int index) {
		LuaValue table = value(index);
		LuaValue key = stack.remove(stack.size() - 1);
		Varargs entry = table.next(key);
		if (entry.arg1().isnil())
			return 0;
		push(entry.arg1());
		push(entry.arg(2));
		return 1;
	}

	public int getTop() {
		return stack.size();
	}

	public void setTop(int top) {
		while (stack.size() > top)
			stack.remove(stack.size() - 1);
		while (stack.size() < top)
			stack.add(LuaValue.NIL);
	}

	public void pop(int count) {
		setTop(stack.size() - count);
	}

	public int type(int index) {
		return value(index).type();
	}

	public boolean isNil(int index) {
		return value(index).isnil();
	}

	public boolean isTable(int index) {
		return value(index).istable();
	}

	public boolean isBoolean(int index) {
		return value(index).isboolean();
	}

	public boolean toBoolean(int index) {
		return value(index).toboolean();
	}

	/** The text of a string or number, else null. */
	public String toString(int index) {
		LuaValue v = value(index);
		return v.isstring() ? v.tojstring() : null;
	}

	public LuaObject getLuaObject(int index) {
		return new LuaObject(value(index));
	}

	static byte[] bytes(LuaValue value) {
		LuaString s = value.checkstring();
		byte[] out = new byte[s.length()];
		s.copyInto(0, out, 0, out.length);
		return out;
	}
}
