/*
 * Lua ScheduleCallback(id, functionName, delayMs) asks the plugin to schedule a named callback. It
 * returns nothing on success, and an error string on bad arguments or when the plugin reports
 * failure.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

class ScheduleCallbackFunction extends JavaFunction {
	private final Plugin plugin;

	public ScheduleCallbackFunction(LuaState luaState, Plugin plugin) {
		super(luaState);
		this.plugin = plugin;
	}

	@Override
	public int execute() {
		LuaObject id = getParam(2);
		LuaObject callback = getParam(3);
		LuaObject delay = getParam(4);
		if (id == null || !id.isNumber() || callback == null
				|| callback.type() != LuaState.LUA_TSTRING.intValue() || delay == null || !delay.isNumber()) {
			L.pushString("Function: ScheduleCallback(number,string,number) Error: expected id, function name, delay in milliseconds");
			return 1;
		}
		// The casts truncate both numbers, so an id of 3.7 becomes 3 and a delay of 250.9 becomes
		// 250 ms.
		if (!plugin.scheduleCallback((int) id.getNumber(), callback.getString(), (long) delay.getNumber())) {
			L.pushString("Function: ScheduleCallback(number,string,number) Error: no connection");
			return 1;
		}
		return 0;
	}
}
