/*
 * Lua NewTimer(name, seconds[, callback]) adds a timer to the plugin's settings and returns true,
 * or returns an error string. A name or time that is absent or of the wrong type becomes null and
 * is left for TimerCreate.rejection to report. A callback that is not a string is refused at once.
 * The timer is only placed in the settings map, and for plugins other than the connection-settings
 * one the settings are marked dirty.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import com.solsatix.blowtorch2.lib.service.Connection;
import com.solsatix.blowtorch2.lib.timer.TimerCreate;
import com.solsatix.blowtorch2.lib.timer.TimerData;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;

class NewTimerFunction extends JavaFunction {
	Plugin plugin;

	public NewTimerFunction(LuaState L, Plugin plugin) {
		super(L);
		this.plugin = plugin;
	}

	public int execute() {
		LuaObject nameObject = getParam(2);
		LuaObject timeObject = getParam(3);
		LuaObject callbackObject = getParam(4);
		String name = null;
		if (nameObject != null && !nameObject.isNil() && nameObject.isString())
			name = nameObject.getString();
		Integer seconds = null;
		if (timeObject != null && !timeObject.isNil() && timeObject.isNumber())
			seconds = TimerCreate.wholeSeconds(timeObject.getNumber());
		String callback = null;
		if (callbackObject != null && !callbackObject.isNil()) {
			if (!callbackObject.isString()) {
				L.pushString("Function: NewTimer(string,number[,string]) Error: function name must be a string");
				return 1;
			}
			callback = callbackObject.getString();
		}

		if (!(plugin.getParentCallback() instanceof Connection)) {
			L.pushString("Function: NewTimer(string,number[,string]) Error: no connection");
			return 1;
		}
		Connection connection = (Connection) plugin.getParentCallback();
		String error = TimerCreate.rejection(name, seconds, callback, plugin.getSettings().getTimers());
		if (error != null) {
			L.pushString("Function: NewTimer(string,number[,string]) Error: " + error);
			return 1;
		}

		boolean settingsPlugin = plugin instanceof ConnectionSettingsPlugin;
		// A plugin whose timers the connection does not know is refused, even though the timer
		// itself would only be stored locally.
		if (!settingsPlugin && connection.getPluginTimers(plugin.getName()) == null) {
			L.pushString("Function: NewTimer(string,number[,string]) Error: plugin is not loaded");
			return 1;
		}

		TimerData timer = TimerCreate.create(name, seconds, callback);
		plugin.getSettings().getTimers().put(timer.getName(), timer);
		if (!settingsPlugin)
			plugin.getSettings().setDirty(true);

		L.pushBoolean(true);
		return 1;
	}
}
