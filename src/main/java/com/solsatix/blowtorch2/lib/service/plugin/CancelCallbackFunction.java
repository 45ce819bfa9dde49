/*
 * Lua-callable function that cancels one of the plugin's scheduled callbacks by its numeric id. A
 * missing or non-numeric id is silently ignored, and nothing is returned to Lua.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

class CancelCallbackFunction extends JavaFunction {
	private final Plugin plugin;

	public CancelCallbackFunction(LuaState luaState, Plugin plugin) {
		super(luaState);
		this.plugin = plugin;
	}

	@Override
	public int execute() {
		LuaObject id = getParam(2);
		if (id != null && id.isNumber())
			plugin.cancelScheduledCallback((int) id.getNumber());
		return 0;
	}
}
