/*
 * Lua function that sends one command string to the server through the plugin's handler and
 * returns nothing to Lua.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

class SendToServerFunction extends JavaFunction {
	Plugin plugin;

	public SendToServerFunction(LuaState L, Plugin plugin) {
		super(L);
		this.plugin = plugin;
	}

	public int execute() {

		if (getParam(2).isNil()) {
			return 0;
		}

		String command = getParam(2).getString();
		// When this runs on the handler's own thread while the parent is holding connected sends,
		// the command is queued with the parent instead of being posted as a message.
		if (plugin.parent != null && plugin.mHandler != null
				&& Thread.currentThread() == plugin.mHandler.getLooper().getThread()
				&& plugin.parent.isHoldingConnectedSends()) {
			plugin.parent.holdConnectedSend(command);
		} else {
			// message 20 asks the handler to send the command to the server
			plugin.mHandler.sendMessage(plugin.mHandler.obtainMessage(20,
					command));
		}

		return 0;
	}

}
