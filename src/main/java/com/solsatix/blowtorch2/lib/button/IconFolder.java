package com.solsatix.blowtorch2.lib.button;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import com.solsatix.blowtorch2.lib.util.AtomicFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads button icons out of a folder the user chose through the system file
 * picker.
 *
 * Only reads from that folder, never writes or creates anything in it.
 * Adding, removing or renaming a file is picked up through a content observer.
 */
public final class IconFolder {

    /** A look of the folder at one moment. */
    public static final class Snapshot {
        /** Whether a folder is chosen at all. False means {@code displayName} is null. */
        public final boolean configured;
        /** False when a folder is chosen but cannot be read. */
        public final boolean readable;
        /** The folder's own name, or null when unknown or there is no folder. */
        public final String displayName;
        /** File names in the folder top level (not subfolders). */
        public final List<String> names;
        /** Subfolder names (top level). A file inside one: .icon set LABEL FOLDER/FILE.png. */
        public final List<String> folders;

        private Snapshot(boolean configured, boolean readable, String displayName,
                         List<String> names, List<String> folders) {
            this.configured = configured;
            this.readable = readable;
            this.displayName = displayName;
            this.names = names;
            this.folders = folders;
        }

        /** The status line for the folder. */
        public String line() {
            if (!configured) {
                return "No icon folder.";
            }
            if (!readable) {
                return "Cannot read the icon folder.";
            }
            return "Icon folder: " + (displayName == null || displayName.length() == 0
                    ? "chosen" : displayName);
        }

        /** Distill the snapshot to the {@code IconFaceResolver.Folder} it describes. */
        public IconFaceResolver.Folder folder() {
            if (!configured) {
                return IconFaceResolver.Folder.none();
            }
            if (!readable) {
                return IconFaceResolver.Folder.unreadable();
            }
            return IconFaceResolver.Folder.of(names);
        }
    }

    static final String FILE = "icon-folder-uri";

    /** Past this size a face is refused. */
    static final int MAX_FACE_BYTES = 2 * 1024 * 1024;

    /** Past this width or height an image is refused. */
    static final int MAX_FACE_DIMENSION = 8192;

    /**
     * Returned by {@link #readCapped} when a face is past the cap. Kept distinct
     * from an empty stream so the rejection can say so truthfully instead of
     * reporting a damaged file.
     */
    private static final byte[] TOO_LARGE = new byte[0];

    /** Live draw views, so a folder change can redraw them (weakly, so a closed keyboard is forgotten). */
    private static final List<WeakReference<View>> VIEWS = new ArrayList<>();

    /**
     * cacheLoaded separates "not read yet" from "read, and nothing is set", since cachedUri is
     * null in both cases.
     */
    private static volatile String cachedUri;
    private static volatile boolean cacheLoaded;

    /** The observer on the chosen tree, and the tree it watches. */
    private static ContentObserver observer;
    private static String watchedUri;

    private IconFolder() {}

    /** Record a view that is about to draw, so a later folder change can redraw it. */
    public static void noteDrawing(View view) {
        if (view == null) {
            return;
        }
        // Walk backwards so remove(i) does not skip the entry that slides into slot i. A view is
        // held at most once.
        synchronized (VIEWS) {
            // Drop dead refs and de-dupe, scanning at most the current size.
            boolean known = false;
            for (int i = VIEWS.size() - 1; i >= 0; i--) {
                View live = VIEWS.get(i).get();
                if (live == null) {
                    VIEWS.remove(i);
                } else if (live == view) {
                    known = true;
                }
            }
            if (!known) {
                VIEWS.add(new WeakReference<>(view));
            }
        }
        // Watch the chosen folder from the first drawing view, so a change made
        // inside it redraws without anyone typing .icon reload. Idempotent.
        ensureWatch(view.getContext());
    }

    /** Force a redraw of all views showing an icon. */
    public static void refresh() {
        invalidateViews();
    }

    /** Watch the chosen tree, and redraw when something under it changes. */
    private static void ensureWatch(Context ctx) {
        if (ctx == null) {
            return;
        }
        // Uses the cached uri, so a tree saved by store() is watched on the next drawing view.
        // store() clears watchedUri, so this check fails and the new tree gets registered.
        String uri = uriForDraw(ctx);
        if (uri == null) {
            return;
        }
        // Already watching this folder.
        if (uri.equals(watchedUri) && observer != null) {
            return;
        }
        // At most one observer is registered at a time. The old one is unregistered before the new
        // one replaces it.
        dropWatch(ctx);
        try {
            Uri tree = Uri.parse(uri);
            String docId = DocumentsContract.getTreeDocumentId(tree);
            Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, docId);
            // A main-looper handler runs onChange on the UI thread, where invalidate() may be
            // called directly.
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    // Forget the named faces already loaded, then redraw.
                    ButtonFaces.forgetNamed();
                    refresh();
                }
            };
            // The application context keeps the registration from holding an Activity. The second
            // argument, true, also reports changes below the top level, such as inside a
            // subfolder.
            ctx.getApplicationContext().getContentResolver()
                    .registerContentObserver(children, true, observer);
            watchedUri = uri;
        } catch (RuntimeException bad) {
            // An unparseable tree simply gets no live watch; icons still draw.
            observer = null;
            watchedUri = null;
        }
    }

    private static void dropWatch(Context ctx) {
        if (observer != null && ctx != null) {
            try {
                ctx.getApplicationContext().getContentResolver()
                        .unregisterContentObserver(observer);
            } catch (RuntimeException ignored) {
            }
        }
        observer = null;
        watchedUri = null;
    }

    private static void invalidateViews() {
        // Collect live views under the lock, then invalidate outside it, so a redraw that calls
        // noteDrawing cannot block on VIEWS.
        List<View> views = new ArrayList<>();
        synchronized (VIEWS) {
            for (int i = VIEWS.size() - 1; i >= 0; i--) {
                View view = VIEWS.get(i).get();
                if (view == null) {
                    VIEWS.remove(i);
                } else {
                    views.add(view);
                }
            }
        }
        for (int i = 0; i < views.size(); i++) {
            views.get(i).invalidate();
        }
    }

    /** True if this icon label comes from the folder rather than a built-in set. */
    public static boolean isNamed(String label) {
        return label != null && label.startsWith("named:");
    }

    /** Persist the chosen folder. Returns false when either argument is missing or the write fails. */
    public static boolean store(Context ctx, Uri tree) {
        if (ctx == null || tree == null) {
            return false;
        }
        try {
            // The file is written first. If the write fails, the cache, the watch and any loaded
            // faces stay as they were.
            AtomicFiles.writeInternal(ctx, FILE, tree.toString().getBytes("UTF-8"), false);
        } catch (IOException e) {
            return false;
        }
        // Order matters: the cache points at the new tree, the old watch is dropped, named faces
        // are forgotten, and views redraw from the new tree.
        cachedUri = tree.toString();
        cacheLoaded = true;
        // The chosen folder changed, so the watch belongs to the old one
        // (unregistered here) and a face from it must not linger.
        dropWatch(ctx);
        ButtonFaces.forgetNamed();
        invalidateViews();
        return true;
    }

    /** The chosen folder's tree uri (read once and cached), or null when none is set. */
    public static String uriForDraw(Context ctx) {
        if (!cacheLoaded) {
            cachedUri = readUri(ctx);
            cacheLoaded = true;
        }
        return cachedUri;
    }

    /** Read the saved tree uri, or null when none is set. */
    public static String readUri(Context ctx) {
        if (ctx == null) {
            return null;
        }
        File file = new File(ctx.getApplicationContext().getFilesDir(), FILE);
        // Files that are missing, empty or over 4096 bytes count as not set, so a stray large file
        // is never read into memory.
        if (!file.isFile() || file.length() == 0 || file.length() > 4096) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            int off = 0;
            // read() may return fewer bytes than asked, so loop until the buffer is full or the
            // stream ends early.
            while (off < buf.length) {
                int r = in.read(buf, off, buf.length - off);
                if (r < 0) {
                    break;
                }
                off += r;
            }
            if (off <= 0) {
                return null;
            }
            // trim() removes whitespace around the uri, such as a trailing newline. Whitespace
            // alone counts as not set.
            String uri = new String(buf, 0, off, "UTF-8").trim();
            return uri.isEmpty() ? null : uri;
        } catch (IOException none) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Read the saved folder: its name from the tree's own document, and the
     * file names and subfolder names from its children.
     */
    public static Snapshot snapshot(Context ctx) {
        // Reads the saved file rather than the cache, so the status reflects what is on disk.
        String uri = readUri(ctx);
        if (uri == null) {
            // No folder is readable=true, so line() and folder() report "none", not "unreadable".
            return new Snapshot(false, true, null, Collections.<String>emptyList(),
                    Collections.<String>emptyList());
        }
        try {
            Uri tree = Uri.parse(uri);
            String name = displayName(ctx, tree);
            List<String> folders = new ArrayList<>();
            List<String> children = childNames(ctx, tree, folders);
            if (children == null) {
                return new Snapshot(true, false, name, Collections.<String>emptyList(),
                        Collections.<String>emptyList());
            }
            return new Snapshot(true, true, name, children, folders);
        } catch (RuntimeException badUri) {
            return new Snapshot(true, false, null, Collections.<String>emptyList(),
                    Collections.<String>emptyList());
        }
    }

    /**
     * Open one face from the chosen folder, walking a "FOLDER/FILE" path one
     * segment at a time. Returns null when there is no chosen folder, the label
     * is not a named path, no such file exists, or opening it fails.
     */
    public static InputStream open(Context ctx, String label) {
        return openAt(ctx, label, uriForDraw(ctx));
    }

    /** open(), against an explicit tree uri instead of the cached one. */
    private static InputStream openAt(Context ctx, String label, String treeUri) {
        if (ctx == null || treeUri == null || ButtonFaceRef.namedPath(label) == null) {
            return null;
        }
        try {
            Uri tree = Uri.parse(treeUri);
            String name = label.trim();
            // A doubled slash yields an empty segment, which matches only a child whose display
            // name is empty.
            String[] parts = name.split("/");
            String docId = DocumentsContract.getTreeDocumentId(tree);
            // Every segment but the last must be a folder; the last must be a file.
            for (int i = 0; i < parts.length && docId != null; i++) {
                docId = childId(ctx, tree, docId, parts[i], i < parts.length - 1);
            }
            if (docId == null) {
                return null;
            }
            Uri doc = DocumentsContract.buildDocumentUriUsingTree(tree, docId);
            return ctx.getContentResolver().openInputStream(doc);
        } catch (RuntimeException | FileNotFoundException bad) {
            return null;
        }
    }

    /** The name to show for a chosen tree uri, or null. */
    public static String displayName(Context ctx, Uri tree) {
        if (ctx == null || tree == null) {
            return null;
        }
        Cursor cur = null;
        try {
            String docId = DocumentsContract.getTreeDocumentId(tree);
            Uri docUri = DocumentsContract.buildDocumentUriUsingTree(tree, docId);
            cur = ctx.getContentResolver()
                    .query(docUri, new String[] { DocumentsContract.Document.COLUMN_DISPLAY_NAME },
                            null, null, null);
            // Column 0 is the only column asked for, the display name.
            if (cur != null && cur.moveToFirst() && !cur.isNull(0)) {
                return cur.getString(0);
            }
            return null;
        } catch (RuntimeException bad) {
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Why a file in the saved folder cannot be used as a button face, or null
     * when it could be. Reads a bounded amount, never the whole of a large file.
     */
    public static String rejection(Context ctx, String label) {
        if (ButtonFaceRef.namedPath(label) == null) {
            // A non-named label gets the same reply as a missing file.
            return "No file " + label + " in the icon folder.";
        }
        // Checks against the saved file, not the cache.
        InputStream in = openAt(ctx, label, readUri(ctx));
        if (in == null) {
            return "No file " + label + " in the icon folder.";
        }
        try {
            byte[] bytes = readCapped(in, MAX_FACE_BYTES);
            // Size is checked before the svg test, so an oversized vector face is refused as well.
            if (bytes == TOO_LARGE) {
                return "That file is too large.";
            }
            if (bytes == null) {
                return "That file is not a usable image.";
            }
            if (ButtonFaceRef.isSvg(label)) {
                // A vector face is not decoded here; accept it.
                return null;
            }
            // Whether the bytes are a real, non zero sized image. Bounds only:
            // enough to reject a corrupt file without decoding pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Only the header is parsed. A failed decode leaves the width or height below 1, which
            // the next check catches.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            if (bounds.outWidth < 1 || bounds.outHeight < 1) {
                return "That file is not a usable image.";
            }
            if (bounds.outWidth > MAX_FACE_DIMENSION
                    || bounds.outHeight > MAX_FACE_DIMENSION) {
                return "That image is too large.";
            }
            return null;
        } catch (IOException whatever) {
            return "That file is not a usable image.";
        } catch (RuntimeException whatever) {
            return "That file is not a usable image.";
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Read the whole stream, but return {@link #TOO_LARGE} as soon as more than
     * {@code limit} bytes arrive, and null for an empty stream.
     */
    private static byte[] readCapped(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int total = 0;
        // Returns once a chunk pushes the total past the limit, so at most limit + 8192 bytes are
        // ever read.
        for (int read; (read = in.read(buf)) >= 0; ) {
            if (read == 0) {
                // Not end of stream, and not data either.
                continue;
            }
            total += read;
            if (total > limit) {
                return TOO_LARGE;
            }
            out.write(buf, 0, read);
        }
        if (total == 0) {
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Walk one child level by name. Null when the query fails, no child of the
     * wanted kind has that name, or more than one does.
     */
    private static String childId(Context ctx, Uri tree, String parentId, String wanted,
                                  boolean wantDirectory) {
        Cursor cur = null;
        try {
            cur = queryChildren(ctx, tree, parentId);
            if (cur == null) {
                return null;
            }
            int nameCol = cur.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            int idCol = cur.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            int mimeCol = cur.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE);
            String found = null;
            while (cur.moveToNext()) {
                // Rows without a name or an id cannot be matched or opened, so they are skipped.
                if (nameCol < 0 || idCol < 0 || cur.isNull(nameCol) || cur.isNull(idCol)) {
                    continue;
                }
                // Without a mime type a row counts as a file, never as a folder.
                boolean directory = mimeCol >= 0 && !cur.isNull(mimeCol)
                        && DocumentsContract.Document.MIME_TYPE_DIR.equals(cur.getString(mimeCol));
                if (directory != wantDirectory) {
                    continue;
                }
                // Exact, case-sensitive match on the display name.
                if (!wanted.equals(cur.getString(nameCol))) {
                    continue;
                }
                if (found != null) {
                    // Ambiguous: refuse rather than pick one arbitrarily.
                    return null;
                }
                found = cur.getString(idCol);
            }
            return found;
        } catch (RuntimeException bad) {
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * List the tree's top level in ONE pass: the file names (returned) and the
     * subdirectory names (appended to {@code folders}). Returns null when the
     * walk fails so the caller can say the folder is unreadable; a readable
     * empty folder is an EMPTY list.
     */
    private static List<String> childNames(Context ctx, Uri tree, List<String> folders) {
        Cursor cur = null;
        try {
            String docId = DocumentsContract.getTreeDocumentId(tree);
            cur = queryChildren(ctx, tree, docId);
            if (cur == null) {
                return null;
            }
            List<String> files = new ArrayList<>();
            int nameCol = cur.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            int mimeCol = cur.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE);
            while (cur.moveToNext()) {
                if (nameCol < 0 || cur.isNull(nameCol)) {
                    continue;
                }
                // As in childId, a row with no mime type counts as a file. Both lists keep the
                // provider's order; IconReports sorts them.
                boolean directory = mimeCol >= 0 && !cur.isNull(mimeCol)
                        && DocumentsContract.Document.MIME_TYPE_DIR.equals(cur.getString(mimeCol));
                if (directory) {
                    folders.add(cur.getString(nameCol));
                } else {
                    files.add(cur.getString(nameCol));
                }
            }
            return files;
        } catch (RuntimeException bad) {
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /** Query one directory's children for the three columns every walk needs. */
    private static Cursor queryChildren(Context ctx, Uri tree, String docId) {
        Uri kids = DocumentsContract.buildChildDocumentsUriUsingTree(tree, docId);
        // The query may return null; both callers treat that as a failed walk.
        return ctx.getContentResolver().query(kids, new String[] {
                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_MIME_TYPE
        }, null, null, null);
    }
}
