package com.solsatix.blowtorch2.lib.service.function;

import com.solsatix.blowtorch2.lib.util.MessageWriter;

import com.solsatix.blowtorch2.lib.service.Colorizer;
import com.solsatix.blowtorch2.lib.service.Connection;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BaseOption;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BooleanOption;

import java.util.Locale;

public class PrefixCommand extends SpecialCommand {

    static final int STATUS = 0;
    static final int ON = 1;
    static final int OFF = 2;
    static final int TOGGLE = 3;

    public static final String OPTION_KEY = "shortcut_prefix";

    public PrefixCommand() {
        commandName = "prefix";
    }

    /**
     * Returns STATUS, ON, OFF, or TOGGLE on success,
     * null on an unknown argument.
     */
    public static Integer parse(String rest) {
        if (rest == null) return null;
        String cleaned = rest.trim().toLowerCase(Locale.US);
        if (cleaned.length() == 0) return STATUS;
        for (int i = 0; i < cleaned.length(); i++) {
            if (Character.isWhitespace(cleaned.charAt(i))) return null;
        }

        if (cleaned.equals("on"))     return ON;
        if (cleaned.equals("off"))   return OFF;
        if (cleaned.equals("toggle")) return TOGGLE;
        return null;
    }

    public static Boolean apply(boolean current, int action) {
        if (action == ON)     return true;
        if (action == OFF)    return false;
        if (action == TOGGLE) return !current;
        return null;
    }

    private static String status(boolean on) {
        return ".prefix is " + (on ? "on" : "off") + ".\nOn: type ki and Up finds kill goblin.\nOff: Up and Down step through every command, even when the bar says ki.\nThe up and down on the Edit strip do the same.\nUsage: .prefix on | .prefix off | .prefix toggle\nAlso: Options → Typing → Up finds a command that starts with what you typed\n";
    }

    public static String usage() {
        return ".prefix\n.prefix on | off | toggle\nOn: type ki and Up finds kill goblin.\nOff: Up and Down step through every command.\nAlso: Options → Typing → Up finds a command that starts with what you typed";
    }

    private static BooleanOption find(Connection connection) {
        if (connection.getSettings() == null) return null;
        BaseOption option = (BaseOption) connection.getSettings().findOptionByKey(OPTION_KEY);
        if (option instanceof BooleanOption) return (BooleanOption) option;
        return null;
    }

    @Override
    public Object execute(Object arg, Connection connection) {
        if (connection == null) return null;

        String rest = (arg == null) ? "" : String.valueOf(arg);
        Integer action = parse(rest);

        BooleanOption op = find(connection);
        if (op == null || !(op.getValue() instanceof Boolean)) {
            connection.sendDataToWindow(getErrorMessage("Prefix command error",
                "Up finds a command that starts with what you typed is not available yet."));
            return null;
        }
        boolean current = (Boolean) op.getValue();

        if (action == null) {
            connection.sendDataToWindow(getErrorMessage("Prefix command usage:",
                usage()));
            return null;
        }

        if (action == STATUS) {
            MessageWriter.send(new StringBuilder("\n").append(Colorizer.getWhiteColor()), status(current), connection);
            return null;
        }

        boolean desired = apply(current, action);
        if (desired == current) {
            StringBuilder builder = new StringBuilder("\n");
            MessageWriter.append(builder, ".prefix is already ");
            MessageWriter.appendAndSend(builder, (desired ? "on" : "off"), ".\n", connection);
            return null;
        }

        connection.updateBooleanSetting(OPTION_KEY, desired);

        StringBuilder builder = new StringBuilder("\n");
        MessageWriter.append(builder, ".prefix is ");
        MessageWriter.appendAndSend(builder, (desired ? "on" : "off"), ".\n", connection);
        return null;
    }
}
