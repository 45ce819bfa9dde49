/*
 * Lua NewAlias(trigger, command) creates an alias in the plugin's settings and passes the updated
 * map to the Connection, returning true or an error string. AliasCreate.rejection validates
 * against the existing aliases and the connection's system commands. The connection-settings
 * plugin writes through setAliases. Any other plugin must already have an alias set registered on
 * the connection under its name.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import com.solsatix.blowtorch2.lib.alias.AliasCreate;
import com.solsatix.blowtorch2.lib.alias.AliasData;
import com.solsatix.blowtorch2.lib.service.Connection;

import java.util.HashMap;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

class NewAliasFunction extends JavaFunction {
	Plugin plugin;

	public NewAliasFunction(LuaState L, Plugin plugin) {
		super(L);
		this.plugin = plugin;
	}

	public int execute() {

		String trigger = null;
		if (getParam(2) != null)
			trigger = getParam(2).getString();
		String command = null;
		if (getParam(3) != null)
			command = getParam(3).getString();

		if (!(plugin.getParentCallback() instanceof Connection)) {
			L.pushString("Function: NewAlias(string,string) Error: no connection");
			return 1;
		}
		Connection connection = (Connection) plugin.getParentCallback();
		String error = AliasCreate.rejection(trigger, command, plugin.getSettings().getAliases(),
				connection.getSystemCommands());
		if (error != null) {
			L.pushString("Function: NewAlias(string,string) Error: " + error);
			return 1;
		}

		boolean settingsPlugin = plugin instanceof ConnectionSettingsPlugin;
		if (!settingsPlugin && connection.getPluginAliases(plugin.getName()) == null) {
			L.pushString("Function: NewAlias(string,string) Error: plugin is not loaded");
			return 1;
		}

		AliasData newAlias = AliasCreate.create(trigger, command);

		// The map key comes from AliasCreate.mapKey, so it may differ from the raw trigger text.
		String aliasName = AliasCreate.mapKey(trigger);
		HashMap<String, AliasData> aliasList = plugin.getSettings().getAliases();
		// The settings map is changed in place before it is handed to the connection.
		aliasList.put(aliasName, newAlias);
		if (settingsPlugin)
			connection.setAliases(aliasList);
		else
			connection.setPluginAliases(plugin.getName(), aliasList);

		L.pushBoolean(true);
		return 1;
	}
}
