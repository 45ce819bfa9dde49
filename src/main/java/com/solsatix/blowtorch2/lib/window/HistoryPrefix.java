/*
 * Filters input-bar history recall by prefix: step scans the history list from a position in one
 * direction for the next line starting with the captured prefix, and ended tells the caller to
 * drop the filter once the input no longer equals the line it last handed out. The caller keeps
 * prefix, expected line and current index between calls, with index -1 meaning the captured text
 * itself is showing.
 */
package com.solsatix.blowtorch2.lib.window;

import java.util.List;

/**
 * Pure decisions for the input bar's <b>prefix-filtered history moves</b>. Plain Java only.
 *
 * <p>Behaviour: Up/Down step only through <b>lines that start with the same prefix</b>, and when
 * no filtered match is left they return to the captured original text.</p>
 *
 * <p>State: {@code prefix} = the captured original input, {@code expected} = the line most
 * recently put into the input bar (a history line). When the user edits it, the input is no
 * longer {@code expected}, so the filter is dropped ({@code ended}).</p>
 */
public final class HistoryPrefix {

    /** One prefix-filtered move. {@code line==null} = no match. */
    public static final class Step {
        public final int index;
        public final String line;

        public Step(int index, String line, int unused) {
            this(index, line);
        }

        private Step(int index, String line) {
            this.index = index;
            this.line = line;
        }
    }

    private HistoryPrefix() {}

    /**
     * Whether the filter has ended: true (drop the filter) when a prefix is captured, a last line
     * ({@code expected}) was handed out, and the current input ({@code currentText}) is not it.
     */
    public static boolean ended(String prefix, String expected, String currentText) {
        // Without a captured prefix or a handed-out line there is nothing to compare, so the
        // filter is not reported ended.
        if (prefix == null || prefix.length() == 0 || expected == null) {
            return false;
        }
        // Null input counts as empty, so with expected "ab" and null text the result is true.
        String cur = currentText == null ? "" : currentText;
        return !cur.equals(expected);
    }

    /**
     * The next history index under the prefix filter. While capturing ({@code fromIndex < 0}) a
     * line equal to the prefix is skipped. With no match left, moving backward from a line returns
     * to the captured prefix ({@code index=-1}); otherwise nothing changes ({@code line==null}).
     *
     * @param history the history list
     * @param fromIndex the current line's index, -1 while capturing
     * @param forward {@code true} = towards higher indexes, {@code false} = towards lower ones
     */
    public static Step step(List<String> history, String prefix, int fromIndex,
                            boolean forward) {
        if (history == null || prefix == null || prefix.length() == 0) {
            return new Step(fromIndex, null);
        }
        // From capture (-1), backward starts at -2 so the loop never runs, while forward is reset
        // to 0.
        int i = forward ? fromIndex + 1 : fromIndex - 1;
        if (forward && fromIndex < 0) {
            i = 0;
        }
        int dir = forward ? 1 : -1;
        for (; i >= 0 && i < history.size(); i += dir) {
            String line = history.get(i);
            if (line != null && line.startsWith(prefix)) {
                // During capture, a line equal to the prefix is skipped because recalling it would
                // change nothing visible.
                if (fromIndex >= 0 || !line.equals(prefix)) {
                    return new Step(i, line);
                }
            }
        }
        // Example: history ["ab","x","abc"], prefix "ab", moving backward from 2 returns (0,"ab"),
        // and from 0 it falls here and returns (-1,"ab").
        if (!forward && fromIndex >= 0) {
            return new Step(-1, prefix);
        }
        return new Step(fromIndex, null);
    }
}
