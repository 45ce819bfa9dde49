/*
 * The .scrollv, .scrollh and .scrollnew commands: ScrollStep decides each one, a move or a jump
 * goes to the window as its scroll: action line, and anything else is shown as a message. The
 * output wraps at the screen's width, so the text width is 100%.
 */
package com.solsatix.blowtorch2.lib.service.function;

import com.solsatix.blowtorch2.lib.service.Connection;
import com.solsatix.blowtorch2.lib.window.ScrollStep;

public class ScrollCommand extends SpecialCommand {

    public ScrollCommand(String name) {
        commandName = name;
    }

    @Override
    public Object execute(Object message, Connection connection) {
        ScrollStep.Decision decision = ScrollStep.decide(commandName,
                message == null ? "" : String.valueOf(message), ScrollStep.FIT_WIDTH_PERCENT);
        String action = decision.toAction();
        if (action != null) {
            connection.getService().doRunUiAction(action);
        } else {
            connection.sendDataToWindow(getErrorMessage("Scroll command:", decision.message()));
        }
        return null;
    }
}
