/*
 * Copies a document the user picks in the system file picker into app-private storage and gives
 * its absolute path to a caller-supplied listener. launch stores the listener in one static slot
 * and starts the picker with one of two request codes. The host Activity must forward its result
 * to onActivityResult, which clears the slot and routes by request code to copyFont or copyImage.
 * Both copy through copyTo and then check that the copy can be used as a font or image, deleting
 * it when it cannot. Failures are reported only by toast, and the listener is called only when a
 * path results.
 */
package com.solsatix.blowtorch2.lib.button;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.solsatix.blowtorch2.lib.window.FontCatalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Imports a user-chosen picture or font (chosen via the system file picker) into the app's private
 * storage so a button can render it. Only images (PNG / JPEG / SVG) and fonts (TTF / OTF) are
 * accepted, selected by a MIME/extension allow-list; images are copied under a size cap.
 *
 * <p>Launch/return is matched with fixed request codes, so one picker is in flight at a time;
 * {@link #launch} just overwrites the single handler.
 */
public final class ButtonAssetPick {

    /** Invoked with the absolute path of the imported asset. */
    public interface Listener {
        void onPicked(String absolutePath);
    }

    public static final int REQUEST_FONT = 2105;
    public static final int REQUEST_IMAGE = 2106;

    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes; only images use this cap, because copyFont passes 0,
     * which copyTo treats as no limit.
     */
    private static final long MAX_IMAGE_BYTES = 2L * 1024L * 1024L;

    /**
     * Holds the listener between launch and onActivityResult; a second launch before a result
     * replaces the first listener.
     */
    private static Listener pending;

    private ButtonAssetPick() {
    }

    /** Opens the system picker for a font or an image. */
    public static void launch(Context ctx, boolean font, Listener listener) {
        // The Context may wrap an Activity, and startActivityForResult needs the Activity itself.
        Activity activity = findActivity(ctx);
        if (activity == null || listener == null) {
            toast(ctx, "Cannot open the file picker from here.");
            return;
        }
        // Set before starting the picker so the result can find it, and reset below if the start
        // fails.
        pending = listener;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The broad type plus EXTRA_MIME_TYPES lets the picker filter by the whole list rather
        // than by one type.
        intent.setType("*/*");
        if (font) {
            // The list includes application/octet-stream, so generic binary documents are offered
            // too; copyFont then checks the name and loads the file.
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                    "font/ttf", "font/otf", "font/sfnt", "application/font-sfnt",
                    "application/x-font-ttf", "application/vnd.ms-opentype", "application/octet-stream"});
        } else {
            intent.putExtra(Intent.EXTRA_MIME_TYPES,
                    new String[]{"image/png", "image/jpeg", "image/svg+xml", "image/*"});
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        int code = font ? REQUEST_FONT : REQUEST_IMAGE;
        try {
            activity.startActivityForResult(intent, code);
        } catch (RuntimeException noPicker) {
            pending = null;
            toast(ctx, "No file picker available.");
        }
    }

    /**
     * Call from the host Activity's {@code onActivityResult}. Returns true if the request was one
     * of ours (so the caller should not handle it further).
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                            Intent data) {
        // Other request codes are left for the host Activity to handle.
        if (requestCode != REQUEST_FONT && requestCode != REQUEST_IMAGE) {
            return false;
        }
        // The slot is cleared before the checks, so a cancelled pick also drops the listener and
        // it can never fire on a later result.
        Listener cb = pending;
        pending = null;
        if (activity == null || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || cb == null) {
            return true;
        }
        Uri uri = data.getData();
        String path = requestCode == REQUEST_FONT ? copyFont(activity, uri) : copyImage(activity, uri);
        if (path != null) {
            cb.onPicked(path);
        }
        return true;
    }

    private static String copyFont(Activity activity, Uri uri) {
        String name = FontCatalog.sanitizeImportFileName(displayName(activity, uri));
        if (!FontCatalog.isFontFileName(name)) {
            toast(activity, "Choose a .ttf or .otf file.");
            return null;
        }
        File dir = FontCatalog.importedFontsDir(activity.getFilesDir());
        File out = copyTo(activity, uri, dir, name, 0);
        if (out == null) {
            return null;
        }
        try {
            // Loading the copy as a Typeface is the validity check; the returned Typeface is
            // discarded.
            Typeface.createFromFile(out);
        } catch (RuntimeException bad) {
            out.delete();
            toast(activity, "That file is not a usable font.");
            return null;
        }
        return out.getAbsolutePath();
    }

    private static String copyImage(Activity activity, Uri uri) {
        // Yields null for names without an image extension, including the fallback "picked" from
        // displayName.
        String name = sanitizeImageName(displayName(activity, uri));
        if (name == null) {
            toast(activity, "Choose a PNG, JPEG, or SVG.");
            return null;
        }
        File dir = new File(activity.getFilesDir(), "button-images");
        File out = copyTo(activity, uri, dir, name, MAX_IMAGE_BYTES);
        if (out == null) {
            return null;
        }
        // SVG files are not decoded here; only raster files go through BitmapFactory.
        if (!ButtonFaceRef.isSvg(out.getPath())) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads only the header for dimensions, without allocating pixels; undecodable data
            // leaves the sizes non-positive.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(out.getPath(), opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                out.delete();
                toast(activity, "That file is not a usable image.");
                return null;
            }
            // Each side may be at most 8192 pixels, so for example 8000×9000 is rejected.
            if (opts.outWidth > 8192 || opts.outHeight > 8192) {
                out.delete();
                toast(activity, "That image is too large.");
                return null;
            }
        }
        return out.getAbsolutePath();
    }

    private static File copyTo(Activity activity, Uri uri, File dir, String name, long maxBytes) {
        // A failed mkdirs matters only when the folder is still missing.
        if (!dir.exists() && !dir.mkdirs()) {
            toast(activity, "Could not create the folder.");
            return null;
        }
        File out = FontCatalog.uniqueImportTarget(dir, name);
        InputStream in = null;
        FileOutputStream os = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                toast(activity, "Could not read that file.");
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            long total = 0L;
            int read;
            // With full 8192-byte reads and the 2,097,152-byte cap, a file of exactly 2,097,152
            // bytes passes, while a 257th read brings total to 2,105,344 and aborts before that
            // chunk is written.
            while ((read = in.read(buf)) != -1) {
                total += read;
                // a cap of zero or less means no limit
                if (maxBytes > 0 && total > maxBytes) {
                    // The stream is closed before the delete, and nulling it stops the finally
                    // block from closing it again.
                    os.close();
                    os = null;
                    out.delete();
                    toast(activity, "That file is too large.");
                    return null;
                }
                os.write(buf, 0, read);
            }
            os.flush();
            return out;
        } catch (Exception e) {
            // Any exception, such as an IOException or a SecurityException from the resolver,
            // removes the partial copy.
            if (out.exists()) {
                out.delete();
            }
            toast(activity, "Could not copy that file.");
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Asks the provider for the display name; a null cursor, an empty result, a missing column or
     * a runtime error all fall through to "picked".
     */
    private static String displayName(Activity activity, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int col = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (col >= 0) {
                    return cursor.getString(col);
                }
            }
        } catch (RuntimeException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "picked";
    }

    /** Sanitized image file name (alnum/._-), or null when the extension is not an image type. */
    public static String sanitizeImageName(String raw) {
        if (raw == null) {
            return null;
        }
        String name = raw.trim();
        // Keeps only the text after the last forward or back slash; for example "photos\\Cat
        // 1.PNG" becomes "Cat 1.PNG".
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0 && slash < name.length() - 1) {
            name = name.substring(slash + 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            // Drops every other character, so "Cat 1.PNG" becomes "Cat1.PNG"; isLetterOrDigit also
            // admits non-ASCII letters and digits.
            if (Character.isLetterOrDigit(ch) || ch == '.' || ch == '-' || ch == '_') {
                sb.append(ch);
            }
        }
        name = sb.toString();
        String lower = name.toLowerCase(Locale.US);
        // The extension test ignores case, but the returned name keeps its original case.
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".svg")) {
            return name;
        }
        return null;
    }

    /**
     * Follows the getBaseContext chain until an Activity appears or a non-wrapper ends the walk.
     */
    private static Activity findActivity(Context ctx) {
        Context c = ctx;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static void toast(Context ctx, String message) {
        // A null Context simply skips the message.
        if (ctx == null) {
            return;
        }
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }
}
