/*
 * Shows an editor's help text in a plain dialog; "**heading**" lines are shown without the marks.
 */
package com.solsatix.blowtorch2.lib.window;

import android.app.AlertDialog;
import android.content.Context;

public final class EditorHelp {

    /** Help for the number-pad presets. */
    public static final String NUMBER_PAD = "The pinned row at the top. Done writes those rows. Compass words is a preset you apply. It fills 8 with north. Until Done, 8 still types. None walks on the bare number. Alt walks on Alt plus the number, and the bare number types. Ctrl walks on Ctrl plus the number, and the bare number types. Look is a second layer. With Alt walking, Ctrl+8 sends look north. The walk-lock button sends .shortcuts toggle. The bar shows Pad walks.";

    private EditorHelp() {
    }

    public static void show(Context context, String title, String body) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(body.replace("**", ""))
                .setPositiveButton("OK", null).show();
    }
}
