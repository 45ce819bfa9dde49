/*
 * .disconnect closes the connection to the world. It takes no arguments.
 */
package com.solsatix.blowtorch2.lib.service.function;

import com.solsatix.blowtorch2.lib.service.Connection;

public class DisconnectCommand extends SpecialCommand {

    public DisconnectCommand() {
        commandName = "disconnect";
    }

    /** True when the command was typed with nothing but spaces after its name. */
    public static boolean isBare(Object message) {
        return message == null || String.valueOf(message).trim().length() == 0;
    }

    @Override
    public Object execute(Object message, Connection connection) {
        if (!isBare(message)) {
            connection.sendDataToWindow(getErrorMessage("Disconnect usage:", ".disconnect (no arguments)"));
            return null;
        }
        connection.disconnect();
        return null;
    }
}
