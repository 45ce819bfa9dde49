package com.solsatix.blowtorch2.lib.button;

import android.content.Context;
import android.graphics.Bitmap;

import com.solsatix.blowtorch2.lib.util.AtomicFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The faces that .icon sets, stored in the "button-faces" file keyed by button label and slot,
 * and the faces decoded from the chosen icon folder, kept by their named path. IconFolder drops
 * those when the folder or its files change; nothing in the library draws a face yet.
 */
public final class ButtonFaces {

    static final String FILE = "button-faces";

    private static final Map<String, Bitmap> NAMED = new HashMap<String, Bitmap>();

    private ButtonFaces() {}

    /** Forgets every named face, so the next draw reads the folder again. */
    public static synchronized void forgetNamed() {
        NAMED.clear();
    }

    /** Stores one face for a button's slot; a null spec clears the slot. */
    public static synchronized void set(Context ctx, String label, String slot, String spec) throws IOException {
        Properties faces = new Properties();
        File file = new File(ctx.getApplicationContext().getFilesDir(), FILE);
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                faces.load(in);
            } finally {
                in.close();
            }
        }
        String key = label + "\n" + slot;
        if (spec == null) {
            faces.remove(key);
        } else {
            faces.setProperty(key, spec);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        faces.store(out, null);
        AtomicFiles.writeInternal(ctx, FILE, out.toByteArray(), false);
    }
}
