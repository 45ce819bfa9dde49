/*
 * Small string cutters that the service code shares: after keeps what follows a marker,
 * dropEnds drops characters from both ends.
 */
package com.solsatix.blowtorch2.lib.util;

public final class TextCuts {

    private TextCuts() {
    }

    /** The text after {@code index + skip}, trimmed; empty when nothing is left. */
    public static String after(int index, int skip, String text) {
        int from = index + skip;
        if (text == null || from >= text.length()) {
            return "";
        }
        return text.substring(Math.max(0, from)).trim();
    }

    /** {@code text} without its last {@code fromEnd} and first {@code fromStart} characters. */
    public static String dropEnds(String text, int fromEnd, int fromStart) {
        if (text == null || fromEnd + fromStart >= text.length()) {
            return "";
        }
        return text.substring(fromStart, text.length() - fromEnd);
    }
}
