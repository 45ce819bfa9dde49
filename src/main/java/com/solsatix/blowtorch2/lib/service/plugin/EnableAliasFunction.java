/*
 * Lua function that reads or sets the enabled flag of one alias in the plugin's settings. With
 * only a name, it returns the current flag. With a second value, it stores the flag, rebuilds the
 * plugin's aliases and returns true. An unknown name returns an error string.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import com.solsatix.blowtorch2.lib.alias.AliasData;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

class EnableAliasFunction extends JavaFunction {
	Plugin plugin;

	public EnableAliasFunction(LuaState L, Plugin plugin) {
		super(L);
		this.plugin = plugin;
	}

	public int execute() {
		String alias = null;
		if (getParam(2) != null)
			alias = getParam(2).getString();
		if (alias == null || !plugin.getSettings().getAliases().containsKey(alias)) {
			L.pushString("Function: EnableAlias(string[,boolean]) Error: \"" + alias + "\" does not exist");
			return 1;
		}
		LuaObject enabled = getParam(3);
		// A missing or nil second argument turns the call into a query, so nothing is changed or
		// rebuilt.
		if (enabled == null || enabled.isNil()) {
			L.pushBoolean(plugin.getSettings().getAliases().get(alias).isEnabled());
			return 1;
		}
		boolean newMode = enabled.getBoolean();
		plugin.getSettings().getAliases().get(alias).setEnabled(newMode);
		plugin.buildAliases();
		L.pushBoolean(true);
		return 1;
	}
}
