/*
 * Feeds user-typed text to the connection as incoming world data, and reports when that fails.
 * incomingText prepares the text first, and simulateIncoming returning false is reported as not
 * being connected.
 */
package com.solsatix.blowtorch2.lib.service.function;

import com.solsatix.blowtorch2.lib.service.Connection;

import java.io.UnsupportedEncodingException;

/**
 * .simulate <text> - hands the text to the connection as if it had arrived
 * from the world.
 *
 *   - Usage: .simulate You are hungry.
 *   - Usage: .simulate \nA wolf appears!   (\n = newline)
 */
public class SimulateCommand extends SpecialCommand {
	
	public SimulateCommand() {
		commandName="simulate";
	}
	
	// Turns literal "\n" sequences into newlines and makes sure the text
	// ends with a newline.
	public static String incomingText(String raw) {
		// This is a literal replace, not a regex, so typing Hi\nthere gives "Hi", a newline,
		// "there", and then a final newline from the check below.
		String text = raw.replace("\\n", "\n");
		if (!text.endsWith("\n")) {
			text = text + "\n";
		}
		return text;
	}
	
	@Override
	public Object execute(Object message, Connection connection) {
		String raw = message == null ? "" : (String)message;
		// Whitespace-only input counts as empty and gets the usage line.
		if (raw.trim().length() == 0) {
			connection.sendDataToWindow("\nUsage: .simulate <text>   (\\n starts a new line, ;; is a ;)\n");
			return null;
		}
		try {
			if (!connection.simulateIncoming(incomingText(raw))) {
				connection.sendDataToWindow(getErrorMessage( "Simulate command",
						"Not connected. Connect to a world first."));
			}
		} catch (UnsupportedEncodingException e) {
			connection.sendDataToWindow(getErrorMessage( "Simulate command",
					"The world's encoding cannot carry that text."));
		}
		return null;
	}
}
