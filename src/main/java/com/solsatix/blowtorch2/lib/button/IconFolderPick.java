package com.solsatix.blowtorch2.lib.button;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Chooses the {@link IconFolder} through the system file picker: launching
 * the picker, catching the choice, and storing it.
 */
public final class IconFolderPick {

    /** The requestCode for the chooser. */
    public static final int REQUEST = 2107;

    private IconFolderPick() {}

    /**
     * Opens the system file picker to choose the icon folder, started from the
     * Activity found behind the given context.
     */
    public static void launch(Context ctx) {
        Activity owner = findActivity(ctx);
        if (owner == null) {
            toast(ctx, "Cannot open the folder picker from here.");
            return;
        }
        // Read-only: we only ever read an icon out of the folder.
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable flag is what later allows takePersistableUriPermission to succeed on the
        // chosen tree.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        try {
            // When no activity handles the intent, the platform throws ActivityNotFoundException,
            // a RuntimeException.
            owner.startActivityForResult(intent, REQUEST);
        } catch (RuntimeException noPicker) {
            toast(ctx, "No folder picker available.");
        }
    }

    /**
     * Receives the folder the user chose. Returns true only when this WAS the
     * icon-folder request, so unrelated request codes pass through.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                           Intent data) {
        // Any other code returns false so the caller can route it elsewhere.
        if (requestCode != REQUEST) {
            return false;
        }
        if (activity == null || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            // Cancelled, or the picker handed back nothing: keep whatever was
            // chosen before.
            return true;
        }
        Uri tree = data.getData();
        // Mask to a read-only grant: only the read flag the picker actually
        // granted, and never the write flag.
        int granted = data.getFlags()
                & Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // When the result carries no read flag, read is requested anyway. A grant that does not
        // exist then fails with SecurityException below.
        if (granted == 0) {
            granted = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        }
        try {
            // Persisting (not just holding) is what makes the grant survive the
            // activity finishing and the device restarting.
            activity.getContentResolver().takePersistableUriPermission(tree, granted);
        } catch (SecurityException e) {
            toast(activity, "Could not keep permission to that folder.");
            return true;
        }
        // Permission is taken first, so the stored uri is readable as soon as views redraw from
        // it.
        if (!IconFolder.store(activity, tree)) {
            toast(activity, "Could not remember that folder.");
            return true;
        }
        String name = IconFolder.displayName(activity, tree);
        toast(activity, name == null || name.length() == 0
                ? "Icon folder set."
                : "Icon folder: " + name);
        return true;
    }

    /** Unwrap a ContextWrapper chain to the Activity inside it, or null. */
    private static Activity findActivity(Context ctx) {
        Context c = ctx;
        // An Activity is itself a ContextWrapper, so it is checked before unwrapping. A base
        // context that is not a wrapper ends the walk with null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static void toast(Context ctx, String msg) {
        if (ctx == null) {
            return;
        }
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }
}
