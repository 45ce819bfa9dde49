/*
 * Lets the user pick one of the touch buttons that the window's button lines list.
 */
package com.solsatix.blowtorch2.lib.window;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * Reads the button lines once per call and lists the buttons as "set / id: command", or "id:
 * command" when the set is empty. A tap hands the matching button to the Choice.
 */
public final class KeyboardShortcutButtonPicker {

    /** Receives the button the user picked. */
    public interface Choice {
        void picked(KeyboardShortcutButtons.Button button);
    }

    private KeyboardShortcutButtonPicker() {
    }

    /**
     * For example, a line with set "main", id "b3" and command "look" shows as "main / b3: look".
     */
    public static void show(Context context, String lines, final Choice choice) {
        final List<KeyboardShortcutButtons.Button> buttons = KeyboardShortcutButtons.parse(lines);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Follow a button")
                .setNegativeButton("Cancel", null);
        // An empty list shows only a message and Cancel, so the Choice is never called.
        if (buttons.isEmpty()) {
            builder.setMessage("There are no buttons on the screen.");
        } else {
            String[] names = new String[buttons.size()];
            for (int i = 0; i < names.length; i++) {
                KeyboardShortcutButtons.Button button = buttons.get(i);
                String where = button.set.length() > 0 ? button.set + " / " + button.id : button.id;
                names[i] = where + ": " + button.command;
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes the buttons list in the same order the names were built.
                    // Cancel calls nothing.
                    choice.picked(buttons.get(which));
                }
            });
        }
        builder.show();
    }
}
