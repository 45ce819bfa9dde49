/*
 * Handles the icon command: parses the text with IconCommandParser, reports the icon folder and
 * the built-in sets, opens the folder picker, and stores the face a typed icon resolves to.
 */
package com.solsatix.blowtorch2.lib.service.function;

import android.content.Context;

import com.solsatix.blowtorch2.lib.button.ButtonFaceRef;
import com.solsatix.blowtorch2.lib.button.ButtonFaces;
import com.solsatix.blowtorch2.lib.button.IconBuiltinCatalog;
import com.solsatix.blowtorch2.lib.button.IconCommandParser;
import com.solsatix.blowtorch2.lib.button.IconFaceResolver;
import com.solsatix.blowtorch2.lib.button.IconFolder;
import com.solsatix.blowtorch2.lib.button.IconReports;
import com.solsatix.blowtorch2.lib.service.Colorizer;
import com.solsatix.blowtorch2.lib.service.Connection;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Chooses the icon folder and sets the pictures on buttons. */
public class IconCommand extends SpecialCommand {

    /** The UI action that opens the icon folder picker. */
    public static final String UI_FOLDER = "icon-folder";

    public IconCommand() {

        // The command is found by this name, so it is typed as .icon.
        commandName = "icon";
    }

    @Override
    public Object execute(Object message, Connection connection) {

        // Without a connection there is no window to answer and no service to read the folder or
        // assets from, so nothing happens.
        if (connection == null) {
            return null;
        }
        // A null message is parsed as empty text, so a bare .icon still gets whatever result the
        // parser gives for no arguments.
        IconCommandParser.Result r = IconCommandParser.parse(message == null ? "" : String.valueOf(message));
        // A parse error is reported before the folder or the built-in catalog is read.
        if (r.error != null) {
            connection.sendDataToWindow(getErrorMessage("Icon command", r.error));
            return null;
        }
        Context ctx = connection.getService();
        // Folder and help are answered before the snapshot and catalog are loaded, since neither
        // needs them.
        if (IconCommandParser.ACTION_FOLDER.equals(r.action)) {
            connection.getService().doRunUiAction(UI_FOLDER);
            return null;
        }
        if (IconCommandParser.ACTION_HELP.equals(r.action)) {
            reply(connection, IconCommandParser.usage() + "\n");
            return null;
        }
        // The folder snapshot and the built-in catalog are read once here and shared by every
        // remaining action, set included.
        IconFolder.Snapshot folder = IconFolder.snapshot(ctx);
        Map<String, List<String>> builtins = IconBuiltinCatalog.load(ctx.getAssets());
        if (IconCommandParser.ACTION_STATUS.equals(r.action)) {
            // The report gets null when no folder is configured, so it can say so instead of
            // showing a folder line.
            reply(connection, IconReports.status(folder.configured ? folder.line() : null));
        } else if (IconCommandParser.ACTION_LIST.equals(r.action)) {
            reply(connection, IconReports.sets(builtins, folder.line()));
        } else if (IconCommandParser.ACTION_LIST_SET.equals(r.action)) {
            // A set name missing from the catalog gives an error rather than an empty list.
            List<String> members = builtins.get(r.listName);
            if (members == null) {
                connection.sendDataToWindow(getErrorMessage("Icon command", "No built-in set " + r.listName + "."));
            } else {
                reply(connection, IconReports.oneSet(r.listName, members));
            }
        } else if (IconCommandParser.ACTION_LIST_FILES.equals(r.action)) {
            // Files are listed only from a folder that is configured and readable; otherwise the
            // status report is shown, with null again standing for no folder.
            if (!folder.configured || !folder.readable) {
                reply(connection, IconReports.status(folder.configured ? folder.line() : null));
            } else {
                reply(connection, IconReports.files(folder.line(), folder.names, folder.folders));
            }
        } else if (IconCommandParser.ACTION_SET.equals(r.action)) {
            set(r, connection, ctx, builtins, folder);
        }
        // Every action has already answered the window, so nothing goes on to the world.
        return null;
    }

    /**
     * With r.clear the spec stays null, which is saved as is and shown as off; otherwise the token
     * is resolved against the built-ins and the folder.
     */
    private void set(IconCommandParser.Result r, Connection connection, Context ctx,
                     Map<String, List<String>> builtins, IconFolder.Snapshot folder) {
        String spec = null;
        if (!r.clear) {
            IconFaceResolver.Outcome outcome = IconFaceResolver.resolve(r.token, builtins, folder.folder());
            String error = outcome.error;
            // A folder file must also be an image that a button can show.
            if (error == null && IconFolder.isNamed(outcome.spec)) {
                // The resolved spec is parsed again to get its file name, and a non-null rejection
                // is reported just like a resolver error.
                error = IconFolder.rejection(ctx, ButtonFaceRef.parse(outcome.spec).named);
            }
            if (error != null) {
                connection.sendDataToWindow(getErrorMessage("Icon command", error));
                return;
            }
            spec = outcome.spec;
        }
        try {
            ButtonFaces.set(ctx, r.label, r.slot, spec);
        } catch (IOException e) {
            // A failed save is reported and the confirmation line is skipped.
            connection.sendDataToWindow(getErrorMessage("Icon command", "Could not save: " + e.getMessage()));
            return;
        }
        reply(connection, r.label + " " + r.slot + ": " + (spec == null ? "off" : spec) + "\n");
    }

    private static void reply(Connection connection, String text) {
        // The leading newline puts the reply on a line of its own, and the reset stops later text
        // from staying white.
        connection.sendDataToWindow("\n" + Colorizer.getWhiteColor() + text + Colorizer.getResetColor());
    }
}
