/*
 * Small string cutters that the service code shares: h keeps what follows a marker, k drops
 * characters from both ends.
 */
package a1;

public final class t_2 {

    private t_2() {
    }

    /** The text after {@code index + skip}, trimmed; empty when nothing is left. */
    public static String h(int index, int skip, String text) {
        int from = index + skip;
        if (text == null || from >= text.length()) {
            return "";
        }
        return text.substring(Math.max(0, from)).trim();
    }

    /** {@code text} without its last {@code fromEnd} and first {@code fromStart} characters. */
    public static String k(String text, int fromEnd, int fromStart) {
        if (text == null || fromEnd + fromStart >= text.length()) {
            return "";
        }
        return text.substring(fromStart, text.length() - fromEnd);
    }
}
