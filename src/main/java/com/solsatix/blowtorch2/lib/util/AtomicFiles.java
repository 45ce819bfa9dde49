package com.solsatix.blowtorch2.lib.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a file in the app's files folder so that a reader sees either the old or the new content. */
public final class AtomicFiles {

    private AtomicFiles() {}

    /**
     * Writes {@code bytes} to a temporary file beside {@code name} and renames it over the old one.
     * With {@code append} the old content is copied in first.
     */
    public static void writeInternal(Context ctx, String name, byte[] bytes, boolean append) throws IOException {
        File dir = ctx.getApplicationContext().getFilesDir();
        File target = new File(dir, name);
        File temp = new File(dir, name + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            if (append && target.exists()) {
                out.write(java.nio.file.Files.readAllBytes(target.toPath()));
            }
            out.write(bytes);
            out.getFD().sync();
        } finally {
            out.close();
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("Could not replace " + target);
        }
    }
}
