/*
 * Decides what Esc does in the input bar and builds a snapshot for restoring text. decide checks,
 * in order, whether an autocomplete original is held, whether text is non-empty, and otherwise
 * hides. note works on its own and picks a history line or the original as the draft. Both result
 * types turn null text into an empty string, so callers can use text or draft without null checks.
 */
package com.solsatix.blowtorch2.lib.window;

/**
 * Pure decisions for <b>Esc</b> in the input bar. The class itself uses no {@code android.*}.
 *
 * <p>The three Esc actions:</p>
 * <ul>
 *   <li>{@link Kind#RESTORE} — while autocompleting: restore the original input.</li>
 *   <li>{@link Kind#CLEAR} — while typing: delete all the text.</li>
 *   <li>{@link Kind#HIDE} — the text is empty: hide the input bar.</li>
 * </ul>
 */
public final class InputBarEscape {

    /** The Esc action; the caller branches on it to restore, clear the text or hide the bar. */
    public enum Kind { RESTORE, CLEAR, HIDE }

    /** An Esc decision. text is the original to restore for RESTORE, empty for CLEAR/HIDE. */
    public static final class Result {
        public final Kind kind;
        public final String text;

        public Result(Kind kind, String text, int unused) {
            this(kind, text);
        }

        private Result(Kind kind, String text) {
            this.kind = kind;
            this.text = text == null ? "" : text;
        }
    }

    /**
     * Decides the Esc action.
     *
     * @param hasAcOrig whether an autocomplete original input is held; true gives RESTORE.
     * @param original the original input that RESTORE brings back (may be null).
     * @param currentText the current input text (may be null).
     */
    public static Result decide(boolean hasAcOrig, String original, String currentText) {
        // An autocomplete original takes priority even when the current text is empty.
        if (hasAcOrig) {
            return new Result(Kind.RESTORE, original);
        }
        // Null and empty text both fall through to HIDE.
        if (currentText != null && currentText.length() > 0) {
            return new Result(Kind.CLEAR, "");
        }
        // The text is empty: hide the input bar (HIDE).
        return new Result(Kind.HIDE, "");
    }

    /**
     * A snapshot for showing an Esc restore: the history line with {@code acPrevHist}, else the
     * original, is the draft, and it is recalling when {@code curKey} is not empty.
     */
    public static Recall note(boolean acPrevHist, String hist, String orig, String curKey) {
        // acPrevHist selects the history line over the original, and either one becomes "" when
        // null.
        String recalled = acPrevHist ? text(hist) : text(orig);
        // recalling depends only on curKey being non-empty, not on which draft was chosen.
        boolean recalling = curKey != null && curKey.length() > 0;
        return new Recall(recalling, recalled);
    }

    /** A snapshot for showing an Esc restore ({@link #note}). */
    public static final class Recall {
        public final boolean recalling;
        public final String draft;

        public Recall(boolean recalling, String draft, int unused) {
            this(recalling, draft);
        }

        private Recall(boolean recalling, String draft) {
            this.recalling = recalling;
            this.draft = draft == null ? "" : draft;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private InputBarEscape() {}
}
