package com.solsatix.blowtorch2.lib.button;

import java.util.Locale;

/**
 * Pure-logic parser + validator for a custom button's face (image) reference. Three reference
 * kinds are accepted:
 * <ul>
 *   <li>{@code builtinPng} — a packaged asset, e.g. {@code buttonfaces/header/header-large.png};</li>
 *   <li>{@code file} — a path to an image file;</li>
 *   <li>{@code named} — a relative path to an image file.</li>
 * </ul>
 */
public final class ButtonFaceRef {

    private ButtonFaceRef() {
    }

    /** True when {@code s} ends (locale-safely, case-insensitively) with {@code suffix}. */
    private static boolean endsWith(String s, String suffix) {
        return s != null && s.toLowerCase(Locale.US).endsWith(suffix);
    }

    /** True when the file reference is a supported raster image (PNG/JPEG). */
    public static boolean isRaster(String fileOrNull) {
        return endsWith(fileOrNull, ".png") || endsWith(fileOrNull, ".jpg")
                || endsWith(fileOrNull, ".jpeg");
    }

    /** True when the path is an SVG (rendered as a vector). */
    public static boolean isSvg(String path) {
        return endsWith(path, ".svg");
    }

    /** The three parsed reference kinds; at most one is non-null. */
    public static final class Spec {
        /** {@code buttonfaces/…} asset path, or null. */
        public final String assetPng;
        /** Path to an image file, or null. */
        public final String file;
        /** Relative image path, or null. */
        public final String named;

        public Spec(String assetPng, String file, String named) {
            this.assetPng = assetPng;
            this.file = file;
            this.named = named;
        }

        public boolean isNone() {
            return assetPng == null && file == null && named == null;
        }
    }

    /**
     * Shared empty result, so callers test isNone() rather than comparing against null.
     */
    private static final Spec NONE = new Spec(null, null, null);

    /** True when {@code s} is a safe asset token ([a-z0-9_-]+, non-empty). */
    private static boolean token(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Only lower-case ASCII letters are allowed, so "Header" is rejected rather than
            // folded to lower case.
            boolean ok = (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                    || ch == '_' || ch == '-';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * The canonical built-in asset path for a {@code category/name} key — {@code
     * buttonfaces/<category>/<name>.png} — or null when the key is not two safe tokens.
     */
    public static String builtinPng(String key) {
        if (key == null) {
            return null;
        }
        int slash = key.indexOf('/');
        // Exactly one slash that is not the first character. Example: "header/header-large" maps
        // to buttonfaces/header/header-large.png, while "a/b/c", "/x" and "x" all give null.
        if (slash <= 0 || slash != key.lastIndexOf('/')) {
            return null;
        }
        String cat = key.substring(0, slash);
        String name = key.substring(slash + 1);
        if (!token(cat) || !token(name)) {
            return null;
        }
        return "buttonfaces/" + cat + "/" + name + ".png";
    }

    /**
     * Validates a leaf file name: no path separators, no control characters, no leading dot, at
     * most 240 characters, ending in a supported image extension. Returns the trimmed name, or
     * null when unsafe.
     */
    public static String namedFile(String name) {
        if (name == null) {
            return null;
        }
        name = name.trim();
        if (name.length() == 0 || name.length() > 240 || name.charAt(0) == '.') {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // Rejects a missing extension ("img") and a trailing dot ("img.").
        if (dot <= 0 || dot == name.length() - 1) {
            return null;
        }
        String stem = name.substring(0, dot);
        // Rejects stems that end in a dot, for example "a..png".
        if (".".equals(stem) || "..".equals(stem) || stem.endsWith(".")) {
            return null;
        }
        String ext = name.substring(dot).toLowerCase(java.util.Locale.US);
        if (!".png".equals(ext) && !".svg".equals(ext)
                && !".jpg".equals(ext) && !".jpeg".equals(ext)) {
            return null;
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch == '/' || ch == '\\' || ch < 0x20 || ch == 0x7f) {
                return null;
            }
        }
        return name;
    }

    /**
     * Image paths may use zero or more nested slash-separated directories (at most eight parts in
     * total), for example {@code drinks/mimosa.png}. This parser rejects traversal, empty parts and
     * ambiguous separators.
     */
    public static String namedPath(String value) {
        if (value == null) {
            return null;
        }
        String path = value.trim();
        if (path.length() == 0 || path.length() > 240) {
            return null;
        }
        // The -1 limit keeps trailing empty strings, so "dir/" ends in an empty last part and
        // fails the file check.
        String[] parts = path.split("/", -1);
        // Eight parts means at most seven directories plus the file name.
        if (parts.length > 8) {
            return null;
        }
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (i == parts.length - 1) {
                // namedFile trims its input, so this comparison is what rejects spaces around the
                // file name.
                if (!part.equals(part.trim()) || namedFile(part) == null) {
                    return null;
                }
            } else {
                // Empty parts reject leading or doubled slashes ("/a.png", "a//b.png"), and "." or
                // ".." reject traversal.
                if (part.length() == 0 || !part.trim().equals(part)
                        || ".".equals(part) || "..".equals(part)) {
                    return null;
                }
                for (int j = 0; j < part.length(); j++) {
                    char ch = part.charAt(j);
                    if (ch == '\\' || ch < 0x20 || ch == 0x7f) {
                        return null;
                    }
                }
            }
        }
        return path;
    }

    /**
     * Parses a face-ref string. Forms: {@code builtin:<category>/<name>}, {@code named:<path>},
     * {@code file:<path>}, or a bare path. A malformed builtin or named reference, or an empty
     * one, yields an empty {@link Spec}.
     */
    public static Spec parse(String raw) {
        if (raw == null) {
            return NONE;
        }
        String s = raw.trim();
        if (s.length() == 0) {
            return NONE;
        }
        if (s.startsWith("builtin:")) {
            String asset = builtinPng(s.substring("builtin:".length()));
            return asset != null ? new Spec(asset, null, null) : NONE;
        }
        if (s.startsWith("named:")) {
            String named = namedPath(s.substring("named:".length()));
            return named != null ? new Spec(null, null, named) : NONE;
        }
        if (s.startsWith("file:")) {
            // A bare path and a "file:" path are both returned as given, without the checks that
            // named paths go through.
            s = s.substring("file:".length()).trim();
            if (s.length() == 0) {
                return NONE;
            }
        }
        return new Spec(null, s, null);
    }
}
