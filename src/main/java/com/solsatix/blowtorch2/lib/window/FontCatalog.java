package com.solsatix.blowtorch2.lib.window;

import java.io.File;
import java.util.Locale;

/** The fonts a user imports for buttons: which names count as fonts and where they are kept. */
public final class FontCatalog {

    private FontCatalog() {}

    /** The last path segment of a picked file's name, with characters a file name can't hold replaced. */
    public static String sanitizeImportFileName(String name) {
        String base = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        base = base.replaceAll("[\\x00-\\x1f:*?\"<>|]", "_").trim();
        return base.length() == 0 || base.equals(".") || base.equals("..") ? "font" : base;
    }

    /** True for a .ttf or .otf name, in any case. */
    public static boolean isFontFileName(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".ttf") || lower.endsWith(".otf");
    }

    /** The folder that imported fonts are copied into. */
    public static File importedFontsDir(File filesDir) {
        return new File(filesDir, "fonts");
    }

    /** {@code name} in {@code dir}, or "base (n).ext" with the lowest n from 2 that is free. */
    public static File uniqueImportTarget(File dir, String name) {
        File out = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 2; out.exists(); n++) {
            out = new File(dir, base + " (" + n + ")" + ext);
        }
        return out;
    }
}
