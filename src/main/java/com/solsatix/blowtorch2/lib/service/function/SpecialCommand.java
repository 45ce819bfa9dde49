/*
 * A client command typed with a leading '.', found by its commandName. execute gets the text after
 * the name and returns a Connection.Data to send and echo, or null when it has handled everything.
 */
package com.solsatix.blowtorch2.lib.service.function;

import com.solsatix.blowtorch2.lib.service.Colorizer;
import com.solsatix.blowtorch2.lib.service.Connection;

public abstract class SpecialCommand {

    public String commandName;

    public abstract Object execute(Object argument, Connection connection);

    /** A notice for the window: the header in red, then the body in white. */
    public String getErrorMessage(String header, String body) {
        return "\n" + Colorizer.getErrorColor() + header + "\n" + Colorizer.getWhiteColor() + body + "\n"
                + Colorizer.getResetColor();
    }
}
