/*
 * Lua TriggerEnabled(name[, enabled]) returns a trigger's enabled flag, or sets the flag and
 * returns true after marking the plugin's triggers dirty. An unknown name yields an error string.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

class TriggerEnabledFunction extends JavaFunction {
	Plugin plugin;

	public TriggerEnabledFunction(LuaState L, Plugin plugin) {
		super(L);
		this.plugin = plugin;
	}

	public int execute() {

		String name = getParam(2).getString();

		if (plugin.getSettings().getTriggers().containsKey(name)) {
			LuaObject enabled = getParam(3);
			// A missing or nil second argument switches the call to a query that changes nothing.
			if (enabled == null || enabled.isNil()) {
				L.pushBoolean(plugin.getSettings().getTriggers().get(name).isEnabled());
				return 1;
			}
			Boolean newMode = enabled.getBoolean();
			plugin.getSettings().getTriggers().get(name).setEnabled(newMode);
			plugin.markTriggersDirty();
			L.pushBoolean(true);
			return 1;
		}

		L.pushString("Function: TriggerEnabled(string,boolean) Error: \"" + name + "\" does not exist");
		return 1;
	}
}
