/*
 * The touch buttons that a keyboard shortcut row can follow, as the shortcut code sees them: the
 * set a button is in, its id, and the commands it sends on a tap and on a hold. The window hands
 * them on as lines of text, one button a line: set, id, command and hold, separated by tabs.
 */
package com.solsatix.blowtorch2.lib.window;

import java.util.ArrayList;
import java.util.List;

public final class KeyboardShortcutButtons {

    private KeyboardShortcutButtons() {
    }

    /** The buttons that the lines list. */
    public static List<Button> parse(String lines) {
        List<Button> buttons = new ArrayList<Button>();
        if (lines == null) return buttons;
        for (String line : lines.split("\n")) {
            if (line.length() == 0) continue;
            String[] fields = line.split("\t", -1);
            buttons.add(new Button(fields[0], fields.length > 1 ? fields[1] : "", fields.length > 2 ? fields[2] : "", fields.length > 3 ? fields[3] : ""));
        }
        return buttons;
    }

    /** The button in {@code set} with {@code id}, or {@code null} when the lines hold none. */
    public static Button find(String lines, String set, String id) {
        for (Button button : parse(lines)) {
            if (button.set.equals(set) && button.id.equals(id)) return button;
        }
        return null;
    }

    public static final class Button {
        public final String set;
        public final String id;
        public final String command;
        public final String hold;

        public Button(String set, String id, String command, String hold) {
            this.set = set;
            this.id = id;
            this.command = command;
            this.hold = hold;
        }
    }
}
