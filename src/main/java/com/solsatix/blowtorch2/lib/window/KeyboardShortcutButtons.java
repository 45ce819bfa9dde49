/*
 * The touch buttons that a keyboard shortcut row can follow, as the shortcut code sees them: the
 * set a button is in, its id, and the commands it sends on a tap and on a hold.
 */
package com.solsatix.blowtorch2.lib.window;

public final class KeyboardShortcutButtons {

    private KeyboardShortcutButtons() {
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
