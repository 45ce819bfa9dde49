/*
 * Reverses the last number-pad walk by calling the service's doStepBack. It accepts only the bare
 * command, checked with the same test that disconnect uses.
 */
package com.solsatix.blowtorch2.lib.service.function;

import com.solsatix.blowtorch2.lib.service.Connection;

/**
 * .stepback — asks the service to reverse the last number-pad walk.
 *
 * <p>It takes no arguments: any tail after the name is rejected with usage.</p>
 */
public final class StepBackCommand extends SpecialCommand {

    public StepBackCommand() {

        commandName = "stepback";
    }

    @Override
    public Object execute(Object message, Connection connection) {

        // With no connection there is nowhere to send usage, so it returns at once.
        if (connection == null) {
            return null;
        }
        //Bare only, like .disconnect: any argument is a usage error.
        if (!DisconnectCommand.isBare(message)) {
            connection.sendDataToWindow(getErrorMessage("Step back usage:",
                    ".stepback        — reverse of the last number-pad walk (no arguments)"));
            return null;
        }
        // If there is no service, the command does nothing and prints no message.
        if (connection.getService() != null) {
            connection.getService().doStepBack();
        }
        return null;
    }
}
