/*
 * Parses scroll commands typed with or without a leading dot, and the scroll action lines a
 * shortcut stores, into a Decision. decide checks the command name first, then the text width for
 * sideways scrolling, then the argument, and the resulting Kind says whether the outcome is a
 * move, a jump or a message. fromAction reads back what Decision.toAction writes, so a stored line
 * gives the same move or jump again. Both paths share signedCount, which accepts only a nonzero
 * count of at most nine digits with an optional sign. Other helpers clamp a scrollback position,
 * turn a line count into saturated pixels, and tell whether a semicolon-separated script holds
 * only vertical or horizontal scroll commands.
 */
package com.solsatix.blowtorch2.lib.window;

import java.util.Locale;

/**
 * The {@code .scrollv}, {@code .scrollh} and {@code .scrollnew} commands, and the
 * {@code scroll:} action lines a shortcut carries for them.
 * <p>
 * The action shape is {@code scroll:<axis>:<count>} and {@code scroll:new}.
 */
public final class ScrollStep {

    private ScrollStep() {}

    /** Which way the window moves, and so which offset the number adds to. */
    public enum Axis { VERTICAL, HORIZONTAL }

    /** Text width, in percent, at and below which there is nothing to scroll sideways. */
    public static final int FIT_WIDTH_PERCENT = 100;

    /** The scroll command names. */
    public static final String[] COMMANDS = {"scrollv", "scrollh", "scrollnew"};

    /** Whether a help topic is about scrolling. */
    public static boolean isScrollHelp(final String topic) {
        if (topic == null || topic.length() == 0) return false;
        // "scroll" must match exactly, while the three command names go through commandName, so
        // ".ScrollV" counts as a scroll topic but ".scroll" does not.
        return "scroll".equals(topic)
                || "scrollnew".equals(commandName(topic))
                || axisOf(topic) != null;
    }

    /** Help text for the scroll commands. */
    public static String helpText() {
        return "  .scrollv <N>        \u2014 N lines from where the window is now. 10 moves toward the text that was above. -10 moves toward the text that was below.\n"
                + "  .scrollh <N>        \u2014 N columns from where the canvas is now, when text width is above 100. 10 moves right. -10 moves left.\n"
                + "  .scrollnew           \u2014 jump to the newest text. No number.\n"
                + "No number does not pick a count. 0 does not move. At 100% there is nothing to scroll sideways.\n"
                + "Sending .scrollv or .scrollh does not jump to the newest text.\n"
                + "The number is how far one press moves. A shortcut can send either line.\n"
                + "Not sent to the world.\n";
    }

    /**
     * Validates the whole command the way the parser would, and decides.
     * <p>
     * The count is signed and must not be 0.
     *
     * @param command the typed command name, with or without the leading dot
     * @param argument what follows it, as typed
     * @param wrapWidthPercent the current text width, in percent of the screen
     * @return the decision, or {@code null} when the command is not a scroll command
     */
    public static Decision decide(final String command, final String argument, final int wrapWidthPercent) {
        final String name = commandName(command);

        // This is checked before axisOf, which gives null for scrollnew and would otherwise make
        // it "not ours". Any non-blank argument gives EXTRA, and the width is carried along but
        // never tested.
        if ("scrollnew".equals(name)) {
            // A jump takes no number.
            final String rest = argument == null ? "" : argument.trim();
            if (rest.length() > 0) return new Decision(Kind.EXTRA, null, 0, name, wrapWidthPercent);
            return new Decision(Kind.JUMP, null, 0, name, wrapWidthPercent);
        }

        final Axis axis = axisOf(command);
        if (axis == null) return null; // not ours

        // Sideways scrolling at fit width is reported before anything about the number.
        if (axis == Axis.HORIZONTAL && wrapWidthPercent <= FIT_WIDTH_PERCENT) {
            return new Decision(Kind.NOTHING_SIDEWAYS, axis, 0, name, wrapWidthPercent);
        }

        final String rest = argument == null ? "" : argument.trim();
        if (rest.length() == 0) return new Decision(Kind.MISSING_NUMBER, axis, 0, name, wrapWidthPercent);

        // Exactly one number.
        final String[] words = rest.split("\\s+");
        if (words.length != 1) return new Decision(Kind.BAD_NUMBER, axis, 0, name, wrapWidthPercent);

        // signedCount also rejects 0, so ".scrollv 0" lands here as BAD_NUMBER, which is why that
        // message says "other than 0".
        final Integer count = signedCount(words[0]);
        if (count == null) return new Decision(Kind.BAD_NUMBER, axis, 0, name, wrapWidthPercent);

        return new Decision(Kind.MOVE, axis, count.intValue(), name, wrapWidthPercent);
    }

    /**
     * Clamps a scrollback position between a minimum and a maximum; a maximum
     * below the minimum counts as the minimum.
     */
    public static double clampScrollback(final double line, final double minimum, final double maximum) {
        final double ceiling = maximum < minimum ? minimum : maximum;
        if (line < minimum) return minimum;
        if (line > ceiling) return ceiling;
        return line;
    }

    /**
     * Reads an action line back into a decision, and {@code null} for a line
     * that is not a valid scroll action.
     */
    public static Decision fromAction(final String line) {
        // The prefix match is case-sensitive. Action lines carry no width, so decisions built here
        // hold 0 for it.
        if (line == null || !line.startsWith(ACTION_PREFIX)) return null;

        final String rest = line.substring(ACTION_PREFIX.length());
        if ("new".equals(rest)) return new Decision(Kind.JUMP, null, 0, "scrollnew", 0);

        // <axis>:<count>, with exactly one colon.
        final int first = rest.indexOf(':');
        // first <= 0 rejects a missing colon (-1) and an empty axis token (0); a second colon
        // rejects lines such as "scroll:v:1:2".
        if (first <= 0 || rest.indexOf(':', first + 1) >= 0) return null;

        final Axis axis = axisFromToken(rest.substring(0, first));
        // Example: "scroll:h:-3" gives HORIZONTAL and -3, while "scroll:v:0" or "scroll:x:5" gives
        // null.
        final Integer count = signedCount(rest.substring(first + 1));
        if (axis == null || count == null) return null;

        return new Decision(Kind.MOVE, axis, count.intValue(), commandFor(axis), 0);
    }

    /** The prefix of every scroll action line. */
    public static final String ACTION_PREFIX = "scroll:";

    /** The axis token used in an action line: {@code v}, {@code h}, or empty. */
    public static String axisToken(final Axis axis) {
        return token(axis);
    }

    private static String token(final Axis axis) {
        return axis == Axis.VERTICAL ? "v" : axis == Axis.HORIZONTAL ? "h" : "";
    }

    /** The command name for an axis. */
    private static String commandFor(final Axis axis) {
        return axis == Axis.VERTICAL ? "scrollv" : axis == Axis.HORIZONTAL ? "scrollh" : "";
    }

    private static String commandName(final String command) {
        // A null command becomes empty. Lower-casing with Locale.US keeps the comparison
        // independent of the default locale. Only one leading dot is removed, so "..scrollv"
        // matches nothing.
        final String typed = command == null ? "" : command.trim().toLowerCase(Locale.US);
        return typed.startsWith(".") ? typed.substring(1) : typed;
    }

    private static Axis axisFromToken(final String token) {
        return "v".equals(token) ? Axis.VERTICAL : "h".equals(token) ? Axis.HORIZONTAL : null;
    }

    private static Axis axisOf(final String command) {
        final String name = commandName(command);
        return "scrollv".equals(name) ? Axis.VERTICAL : "scrollh".equals(name) ? Axis.HORIZONTAL : null;
    }

    /**
     * True when the script holds at least one command and every
     * semicolon-separated command in it is {@code .scrollv} or {@code .scrollh}.
     */
    public static boolean keepsPlace(final String script) {
        if (script == null) return false;
        boolean sawOne = false;
        // The limit of -1 keeps trailing empty pieces, and they are skipped along with blank ones,
        // so ".scrollv 5;" is true while "" or ";" stays false. Only the first word of each piece
        // is checked, so the number is not validated here.
        for (final String raw : script.split(";", -1)) {
            final String command = raw.trim();
            if (command.length() == 0) {
                continue;
            }
            if (!isScrollCommand(command)) {
                return false;
            }
            sawOne = true;
        }
        return sawOne;
    }

    /**
     * A whole, optionally signed count of at most nine digits, or {@code null}
     * for anything else, including 0.
     */
    private static Integer signedCount(final String word) {
        // Ten characters is the most a sign plus nine digits can take.
        if (word == null || word.length() == 0 || word.length() > 10) return null;

        int index = 0;
        boolean negative = false;
        final char sign = word.charAt(0);
        if (sign == '-' || sign == '+') {
            negative = sign == '-';
            index = 1;
        }
        // This rejects a bare sign. Nine digits cap the magnitude at 999999999, so it fits an int
        // and its negation cannot overflow.
        if (index >= word.length() || word.length() - index > 9) return null;

        // Integer.parseInt would also accept a second sign and non-ASCII Unicode digits; this loop
        // allows only ASCII 0 to 9.
        for (int i = index; i < word.length(); i++) {
            final char digit = word.charAt(i);
            if (digit < '0' || digit > '9') return null;
        }
        try {
            final int magnitude = Integer.parseInt(word.substring(index));
            // 0 is not a count.
            if (magnitude < 1) return null;
            return Integer.valueOf(negative ? -magnitude : magnitude);
        } catch (final NumberFormatException ignored) {
            return null;
        }
    }

    /** One line describing the command and the number it takes. */
    public static String summary(final String command) {
        // Any name other than the three scroll commands gives an empty string.
        final String name = commandName(command);
        if ("scrollnew".equals(name)) return "jump to the newest text; no number";
        final Axis axis = axisOf(command);
        if (axis == Axis.VERTICAL) {
            return "needs a number of lines, added to where the window is now";
        }
        if (axis == Axis.HORIZONTAL) {
            return "nothing to scroll sideways when text width is "
                    + FIT_WIDTH_PERCENT + "; otherwise a number of columns";
        }
        return "";
    }

    /**
     * What one press of a scroll command becomes in pixels, saturating at the
     * int range.
     *
     * @param amount signed line count; 0 gives 0.
     * @param axisIsDown negates the count when true.
     * @param linePx height of one line in pixels; 0 or less gives 0.
     */
    public static int verticalPixels(final int amount, final boolean axisIsDown, final int linePx) {
        // Example: amount 3, axisIsDown true and linePx 20 give -60. The product is formed as a
        // long, which two ints cannot overflow, so 100000000 lines of 50 px clamp to
        // Integer.MAX_VALUE.
        if (amount == 0 || linePx <= 0) return 0;

        // Negating MIN_VALUE overflows, so it becomes MAX_VALUE.
        final int lines = axisIsDown
                ? (amount == Integer.MIN_VALUE ? Integer.MAX_VALUE : -amount) : amount;
        final long px = (long) lines * (long) linePx;
        if (px > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (px < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) px;
    }

    /**
     * Whether the text is a dot command whose first word is {@code scrollv} or
     * {@code scrollh}, in any case.
     */
    private static boolean isScrollCommand(final String text) {
        // Blanks between the dot and the name are allowed, so ". scrollv 5" counts. The name ends
        // at the first whitespace, so ".scrollv5" and ".scrollnew" do not.
        final String token = text.trim();
        if (!token.startsWith(".")) return false;
        final String word = token.substring(1).trim();
        int word_end = 0;
        while (word_end < word.length() && !Character.isWhitespace(word.charAt(word_end))) word_end++;
        if (word_end == 0) return false;
        final String name = word.substring(0, word_end).toLowerCase(Locale.US);
        return "scrollv".equals(name) || "scrollh".equals(name);
    }

    /** What a scroll command came to. */
    public enum Kind {
        MISSING_NUMBER,
        BAD_NUMBER,
        NOTHING_SIDEWAYS,
        MOVE,
        JUMP, // scrollnew with no number
        EXTRA // scrollnew with a number
    }

    /**
     * The outcome of a scroll command: an action line for a move or a jump,
     * or a message otherwise.
     */
    public static final class Decision {

        /** {@code null} for the jump, which has no direction. */
        public final Axis axis;
        /**
         * Set by decide or fromAction; toAction and message each branch on it.
         */
        public final Kind kind;
        /**
         * Signed count for MOVE, and 0 for every other kind.
         */
        public final int amount;
        /**
         * The name without the dot, lower-cased by decide or rebuilt from the axis by fromAction;
         * message puts the dot back.
         */
        public final String command;
        // Text width in percent, shown in the NOTHING_SIDEWAYS message.
        public final int widthPercent;

        private Decision(final Kind kind, final Axis axis, final int amount,
                final String command, final int widthPercent) {
            this.kind = kind;
            this.axis = axis;
            this.amount = amount;
            this.command = command;
            this.widthPercent = widthPercent;
        }

        /** The action line this becomes, or {@code null} if it becomes a message. */
        public String toAction() {
            // Example: MOVE, VERTICAL, -10 gives "scroll:v:-10", which fromAction reads back as
            // the same axis and amount.
            if (kind == Kind.JUMP) return ACTION_PREFIX + "new";
            return kind == Kind.MOVE && axis != null && amount != 0 ? ACTION_PREFIX
                    + ScrollStep.axisToken(axis) + ":" + amount : null;
        }

        /** {@code null} when there is nothing to say. */
        public String message() {
            // MOVE and JUMP fall through to null, because they become action lines instead.
            final String name = "." + command;

            if (kind == Kind.MISSING_NUMBER) {
                return name + " needs a number of " + (horizontal() ? "columns" : "lines")
                        + ". For example, " + name + " 10.";
            }
            if (kind == Kind.BAD_NUMBER) {
                return name + " needs a whole number of " + (horizontal() ? "columns" : "lines")
                        + ", other than 0. For example, " + name + " 10 or " + name + " -10.";
            }
            if (kind == Kind.NOTHING_SIDEWAYS) {
                // widthPercent is the value decide received, such as 100 for "Text width is 100%
                // of the screen."
                return "There is nothing to scroll sideways. Text width is "
                        + widthPercent + "% of the screen.";
            }
            if (kind == Kind.EXTRA) {
                return name + " jumps to the newest text. It takes no number.";
            }
            return null;
        }

        public boolean horizontal() {
            return axis == Axis.HORIZONTAL;
        }
    }
}
