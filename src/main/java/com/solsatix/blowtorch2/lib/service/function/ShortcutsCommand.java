/*
 * Handles the shortcuts command by reading the stored "keyboard_shortcuts" setting, parsing it
 * with KeyboardShortcuts and applying the typed argument to get a Change. The flags on that Change
 * pick one outcome: open the shortcut editor, print usage, or report the resulting on/off state.
 * When the state changes, the setting is saved before the report. A missing connection, missing
 * settings or missing option all stop before parsing.
 */
package com.solsatix.blowtorch2.lib.service.function;

import com.solsatix.blowtorch2.lib.service.Colorizer;
import com.solsatix.blowtorch2.lib.service.Connection;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BaseOption;
import com.solsatix.blowtorch2.lib.window.KeyboardShortcuts;

/**
 * Turns the hardware key shortcuts on or off.
 *
 * <p>With no argument it prints the current state and changes nothing.</p>
 */
public class ShortcutsCommand extends SpecialCommand {

    public ShortcutsCommand() {

        commandName = "shortcuts";
    }

    // Returns null when there are no settings or no shortcuts option yet.
    private static BaseOption findOption(Connection connection) {

        // Settings are checked first so findOptionByKey is never called on null settings.
        if (connection.getSettings() == null) {
            return null;
        }
        return (BaseOption) connection.getSettings().findOptionByKey(
                "keyboard_shortcuts");
    }

    @Override
    public Object execute(Object message, Connection connection) {

        if (connection == null) {
            return null;
        }

        BaseOption option = findOption(connection);
        if (option == null) {
            connection.sendDataToWindow(getErrorMessage("Shortcuts command error",
                    "Hardware shortcuts are not available yet."));
            return null;
        }

        // A null stored value is parsed as an empty string, so parse always gets text.
        String current = option.getValue() == null ? "" : String.valueOf(option.getValue());
        // A null message becomes an empty argument, which is the same as typing the bare command.
        String argument = message == null ? "" : String.valueOf(message);
        KeyboardShortcuts.Change change = KeyboardShortcuts.parse(current).apply(argument);

        // The editor case is checked before usage and saving, so an edit request never changes the
        // setting or prints anything here.
        if (change.openList) {
            //Hand off to the editor.
            connection.getService().doRunUiAction("shortcuts-edit");
            return null;
        }

        if (change.usage) {
            connection.sendDataToWindow(getErrorMessage("Shortcuts command usage:",
                    ".shortcuts\n"
                    + ".shortcuts on\n"
                    + ".shortcuts off\n"
                    + ".shortcuts toggle\n"
                    + ".shortcuts edit\n"
                    + "No argument prints on or off and does not change it."));
            return null;
        }

        //Write the resolved state rather than the raw argument.
        if (change.changed) {
            // The setting is saved only when the Change reports a difference, so a bare query
            // leaves it as it is.
            connection.updateStringSetting("keyboard_shortcuts", change.next.format());
        }

        StringBuilder feedback = new StringBuilder("\n");
        feedback.append(Colorizer.getWhiteColor());
        // The reported state comes from change.next, so after a bare query it is the unchanged
        // current state.
        feedback.append(change.next.isOn() ? "on" : "off");
        feedback.append("\n");
        // The notice is added only when the Change asks for it, after the on/off line.
        if (change.printNotice) {
            feedback.append("A hardware key follows the keyboard app you ");
            feedback.append("selected, the same app that shows the on-screen keys. ");
            feedback.append("The same key can type with one app and do something ");
            feedback.append("else with another. A shortcut is read before that ");
            feedback.append("app changes the key.");
            feedback.append("\n");
        }
        connection.sendDataToWindow(feedback.toString());

        return null;
    }
}
