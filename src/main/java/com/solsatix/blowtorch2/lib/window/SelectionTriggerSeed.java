/*
 * Turns a text selection into a trigger pattern and a suggested name. The pattern is the selection
 * with CR LF and lone CR changed to LF and leading and trailing spaces, tabs and line breaks
 * removed. The name is the pattern's first line, trimmed and cut to NAME_LIMIT, with "trigger" as
 * the fallback.
 */
package com.solsatix.blowtorch2.lib.window;

/**
 * Turns selected screen text into a new trigger's pattern and suggested name.
 */
public final class SelectionTriggerSeed {

    /** Longest suggested trigger name. */
    public static final int NAME_LIMIT = 48;

    private SelectionTriggerSeed() {}

    /**
     * @return the selection, with line endings normalised and ends trimmed, as
     *         the pattern and its first line as the name, or {@code null} when
     *         nothing is left after trimming.
     */
    public static Seed from(final String selectedText) {
        if (selectedText == null) return null;

        // "\r\n" is replaced first so each pair becomes one "\n" rather than two; "a\r\nb\rc"
        // becomes "a\nb\nc".
        final String pattern = trimEnds(selectedText.replace("\r\n", "\n").replace('\r', '\n'));
        if (pattern.length() == 0) return null;

        // The name is the first line only, capped at NAME_LIMIT.
        final int lineEnd = pattern.indexOf('\n');
        // String.trim removes every character up to a space, more than trimEnds does, so a first
        // line of only control characters can come out empty here and falls back to "trigger".
        String name = (lineEnd >= 0 ? pattern.substring(0, lineEnd) : pattern).trim();
        if (name.length() == 0) name = "trigger";
        if (name.length() > NAME_LIMIT) {
            // Cutting at 48 characters can leave trailing blanks, so the result is trimmed again.
            name = name.substring(0, NAME_LIMIT).trim();
            if (name.length() == 0) name = "trigger";
        }
        return new Seed(pattern, name);
    }

    /**
     * Only these four characters are trimmed from the pattern; other whitespace is kept as part of
     * it.
     */
    private static boolean isTrim(final char c) {
        return c == ' ' || c == '\n' || c == '\t' || c == '\r';
    }

    private static String trimEnds(final String value) {
        int start = 0;
        int end = value.length();
        while (start < end && isTrim(value.charAt(start))) start++;
        while (end > start && isTrim(value.charAt(end - 1))) end--;
        return value.substring(start, end);
    }

    /** Trigger pattern and suggested name. */
    public static final class Seed {
        public final String pattern;
        public final String name;

        public Seed(String pattern, String name) {
            this.pattern = pattern;
            this.name = name;
        }
    }
}
