/*
 * Works the input bar from a typed or shortcut line: .kb insert WORD puts the word in the bar,
 * .kb flush sends what the bar holds, .kb clear empties it, .kb start and .kb end move the caret.
 * Any other word gives usage.
 */
package com.solsatix.blowtorch2.lib.service.function;

import com.solsatix.blowtorch2.lib.service.Connection;
import com.solsatix.blowtorch2.lib.service.ConnectionService;

public final class KbCommand extends SpecialCommand {

    /** The UI action that sends what the input bar holds. */
    public static final String UI_FLUSH = "kb-flush";

    public KbCommand() {

        commandName = "kb";
    }

    @Override
    public Object execute(Object message, Connection connection) {

        if (connection == null) {
            return null;
        }
        ConnectionService service = connection.getService();
        String rest = message == null ? "" : String.valueOf(message).trim();
        String word = rest.startsWith("insert ") ? rest.substring(7).trim() : "";
        if (word.length() > 0) {
            service.doInputBarInsertWord(word);
        } else if (rest.equals("flush")) {
            service.doRunUiAction(UI_FLUSH);
        } else if (rest.equals("clear")) {
            service.doClearInputBar();
        } else if (rest.equals("start") || rest.equals("end")) {
            service.doInputBarCursor(rest.equals("start"));
        } else {
            connection.sendDataToWindow(getErrorMessage("Keyboard command usage:",
                    ".kb insert WORD | .kb flush | .kb clear | .kb start | .kb end"));
        }
        return null;
    }
}
