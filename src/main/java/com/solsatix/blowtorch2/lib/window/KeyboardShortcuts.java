/*
 * Keeps an immutable table of hardware-key shortcut rows, with on, introduced and offered flags
 * and an optional reach modifier and latch key, and turns it to and from one line of text. parse
 * splits the text on ';', reads header pieces by prefix and turns every other piece into a Row
 * through parseRow and percent-decoding, then seeds the free default chords once. format writes
 * the same header and rows back, with encode escaping each text field. No method changes a table
 * in place: apply, withRow, withoutRow, withPad and the other with-methods return a new table, or
 * the same one when nothing changes. Every lookup matches a row on its key code and on the
 * modifier bits reduced to Shift, Alt, Ctrl and Meta.
 */
package com.solsatix.blowtorch2.lib.window;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Hardware keyboard shortcuts, saved as one line of plain text: a header of
 * ';'-separated settings followed by one row per shortcut, the fields of a
 * row split by '|'. Field text is percent-escaped so it never carries a
 * separator.
 *
 * Every method here is pure: no Android objects (KeyEvent only names key codes), no views,
 * nothing saved.
 *
 * A shortcut's action says what it does with the command bar: "line" types
 * its text, "input" sends the line, "step" steps back, "escape" clears the
 * bar. A stored "live" row is read back as a "line" row that types the
 * client's scroll command.
 */
public final class KeyboardShortcuts {
    public static final String SETTING_KEY = "keyboard_shortcuts";

    public static final String ACTION_LINE = "line";
    public static final String ACTION_INPUT = "input";
    public static final String ACTION_STEP = "step";
    public static final String ACTION_ESCAPE = "escape";
    /**
     * parseRow turns a stored live row into a line row, while Row.of keeps this action as given
     * but clears its texts.
     */
    public static final String ACTION_LIVE = "live";

    /** The client's own scroll command that the jump rows type. */
    public static final String SCROLL_NEW_LINE = ".scrollnew";

    // The modifier bits a row is matched on, in KeyEvent.getModifiers
    // terms (Shift 0x1, Alt 0x2, Ctrl 0x1000, Meta 0x10000).
    public static final int MOD_SHIFT = 0x1;
    public static final int MOD_ALT = 0x2;
    public static final int MOD_CTRL = 0x1000;
    public static final int MOD_META = 0x10000;
    /**
     * Any other bits of a meta state are dropped before chords are compared, so only these four
     * take part in matching.
     */
    public static final int MOD_MASK = MOD_SHIFT | MOD_ALT | MOD_CTRL | MOD_META;

    public static final int KEYCODE_ENTER = 66;
    public static final int KEYCODE_NUMPAD_ENTER = 160;
    public static final int KEYCODE_ESCAPE = 111;
    public static final int KEYCODE_MOVE_END = 123;

    /**
     * Text for the caller to show when a Change sets printNotice; nothing in this class prints it.
     */
    public static final String NOTICE =
            "A hardware key follows the keyboard app you selected, the same app "
            + "that shows the on-screen keys. The same key can type with one "
            + "app and do something else with another. A shortcut is read "
            + "before that app changes the key.";

    private static final String KEY_ON = "on=";
    private static final String KEY_INTRODUCED = "introduced=";
    private final boolean on;
    /**
     * Becomes true on the first turning on; turnOn seeds its defaults and asks for the notice only
     * while this is false.
     */
    private final boolean introduced;
    /**
     * An unmodifiable copy, so neither the caller's list nor the list rows() hands out can change
     * this table.
     */
    private final List<Row> rows;

    // Whether the shipped defaults were already offered; once set, a
    // default the user deleted is not seeded again.
    private static final String KEY_OFFERED = "offered=";

    /** The headers for the reach modifier and its latch key. */
    private static final String KEY_ROSE = "rose=";
    private static final String KEY_LATCH = "latch=";
    private final boolean offered;
    /**
     * 0, MOD_ALT or MOD_CTRL only; the constructor forces any other value to 0.
     */
    private final int roseModifier;
    /**
     * -1 when unset, and forced to -1 whenever roseModifier is 0.
     */
    private final int latchKey;

    /**
     * Normalises the reach pair before storing it: a roseModifier of 0x1 (Shift) becomes 0, and
     * then a latchKey such as 59 becomes -1 with it.
     */
    private KeyboardShortcuts(boolean on, boolean introduced, List<Row> rows,
                              int roseModifier, int latchKey, boolean offered) {
        this.on = on;
        this.introduced = introduced;
        this.offered = offered;
        // Only Alt or Ctrl can be the reach modifier; any other value means off.
        this.roseModifier = roseModifier == MOD_ALT || roseModifier == MOD_CTRL ? roseModifier : 0;
        // A latch without a reach modifier has nothing to latch.
        this.latchKey = this.roseModifier == 0 || latchKey < 0 ? -1 : latchKey;
        this.rows = Collections.unmodifiableList(new ArrayList<>(rows));
    }

    /** Append a shortcut unless that chord is already taken. */
    private static void addSeed(List<Row> list, Row row) {
        // Seeds use the same masked chord as lookups, so a user row already on Ctrl+Enter keeps
        // its place and that default is skipped.
        if (row == null || hasChord(list, row.keyCode, row.modifiers)) {
            return;
        }
        list.add(row);
    }

    /** A short label for a chord, for the bar's notices. */
    public static String chordLabel(int keyCode, int modifiers) {
        // A negative key code stands for no key at all, as a latch key of -1 does.
        if (keyCode < 0) {
            return "nothing";
        }
        // Bits outside the four modifiers are dropped first, and the fixed order Ctrl, Alt, Shift,
        // Meta follows; key 66 with 0x1001 gives "Ctrl+Shift+Enter".
        int mods = modifiers(modifiers);
        StringBuilder out = new StringBuilder();
        if ((mods & MOD_CTRL) != 0) {
            out.append("Ctrl+");
        }
        if ((mods & MOD_ALT) != 0) {
            out.append("Alt+");
        }
        if ((mods & MOD_SHIFT) != 0) {
            out.append("Shift+");
        }
        if ((mods & MOD_META) != 0) {
            out.append("Meta+");
        }
        out.append(keyName(keyCode));
        return out.toString();
    }

    /**
     * Keeps the reach settings and the offered flag; only the on bit, the introduced bit and the
     * rows can differ.
     */
    private KeyboardShortcuts copy(boolean newOn, boolean newIntroduced, List<Row> newRows) {
        return new KeyboardShortcuts(newOn, newIntroduced, newRows, roseModifier, latchKey, offered);
    }

    /**
     * Reverses encode: each '%' followed by two hex digits becomes that char, and anything else, a
     * lone '%' included, is kept as is; "a%7cb" gives "a|b".
     */
    public static String decode(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Both digits must lie inside the string, so a "%4" at the very end is copied
            // literally.
            if (ch == '%' && i + 2 < value.length()) {
                int high = hex(value.charAt(i + 1));
                int low = hex(value.charAt(i + 2));
                if (high >= 0 && low >= 0) {
                    // Two digits give a char up to 0xFF, which covers everything encode escapes:
                    // chars at or below 0x20 plus '%', '|' and ';'.
                    out.append((char) ((high << 4) | low));
                    // Skips the two digits; the loop's own i++ then moves past the second one.
                    i += 2;
                    continue;
                }
            }
            out.append(ch);
        }
        return out.toString();
    }

    /** A shortcuts list turned off, holding the given rows. */
    public static KeyboardShortcuts disabled(Row... rows) {
        // Null entries are skipped rather than stored.
        ArrayList<Row> list = new ArrayList<Row>();
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] != null) {
                    list.add(rows[i]);
                }
            }
        }
        // Marked introduced and offered, so a later turning on or a reload of its saved text adds
        // no defaults to these rows.
        return new KeyboardShortcuts(false, true, list, 0, -1, true);
    }

    /** Nothing was ever saved. */
    public static KeyboardShortcuts empty() {
        // All flags false and no rows, so format gives "" for it, and a later turnOn still seeds
        // the defaults and asks for the notice.
        return new KeyboardShortcuts(false, false, Collections.<Row>emptyList(), 0, -1, false);
    }

    /** A shortcuts list turned on, holding the given rows. */
    public static KeyboardShortcuts enabled(Row... rows) {
        ArrayList<Row> list = new ArrayList<Row>();
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] != null) {
                    list.add(rows[i]);
                }
            }
        }
        // Marked introduced and offered like disabled(), so no defaults join these rows later.
        return new KeyboardShortcuts(true, true, list, 0, -1, true);
    }

    /**
     * Escapes '%', the two separators and every char at or below 0x20 as '%' plus two lowercase
     * hex digits; "a b" becomes "a%20b", and any other char, non-ASCII included, passes through.
     */
    public static String encode(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '%' || ch == '|' || ch == ';' || ch <= 0x20) {
                out.append('%');
                String hex = Integer.toHexString(ch);
                // toHexString gives one digit below 0x10, as tab 0x9 gives "9", so a '0' is padded
                // in to keep the two-digit form decode reads.
                if (hex.length() == 1) {
                    out.append('0');
                }
                out.append(hex);
            } else {
                out.append(ch);
            }
        }
        return out.toString();
    }

    /**
     * The stored modifiers are compared with the masked value, since Row.of masks a row's
     * modifiers the same way.
     */
    private static boolean hasChord(List<Row> list, int keyCode, int modifiers) {
        int mods = modifiers(modifiers);
        for (int i = 0; i < list.size(); i++) {
            Row existing = list.get(i);
            if (existing.keyCode == keyCode && existing.modifiers == mods) {
                return true;
            }
        }
        return false;
    }

    /**
     * Value of one hex digit in either case, or -1, which makes decode keep the '%' as a plain
     * char.
     */
    private static int hex(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        }
        if (ch >= 'a' && ch <= 'f') {
            return ch - 'a' + 10;
        }
        if (ch >= 'A' && ch <= 'F') {
            return ch - 'A' + 10;
        }
        return -1;
    }

    /** A human name for an Android key code, for the listing. Unknown codes
     *  fall back to a generic name rather than nothing. */
    private static String keyName(int keyCode) {
        // A..Z
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // Letter codes run in order from 29 for A, so 31 gives "C".
            return String.valueOf((char) ('A' + (keyCode - KeyEvent.KEYCODE_A)));
        }
        // 0..9
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digit codes start at 7 for 0, so 12 gives "5".
            return String.valueOf((char) ('0' + (keyCode - KeyEvent.KEYCODE_0)));
        }
        // F1..F12
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
            // 131 is F1, so 142 gives "F12".
            return "F" + (1 + keyCode - KeyEvent.KEYCODE_F1);
        }
        // Numpad 0..9
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            // 144 is numpad 0, so 149 gives "Num 5".
            return "Num " + (keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return "Up";
            case KeyEvent.KEYCODE_DPAD_DOWN: return "Down";
            case KeyEvent.KEYCODE_DPAD_LEFT: return "Left";
            case KeyEvent.KEYCODE_DPAD_RIGHT: return "Right";
            case KeyEvent.KEYCODE_DPAD_CENTER: return "Center";
            case KEYCODE_ENTER: return "Enter";
            case KEYCODE_NUMPAD_ENTER: return "Num Enter";
            case KeyEvent.KEYCODE_DEL: return "Backspace";
            case KeyEvent.KEYCODE_FORWARD_DEL: return "Delete";
            case KeyEvent.KEYCODE_TAB: return "Tab";
            case KeyEvent.KEYCODE_SPACE: return "Space";
            case KEYCODE_ESCAPE: return "Esc";
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT: return "Shift";
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT: return "Alt";
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT: return "Ctrl";
            case KeyEvent.KEYCODE_META_LEFT:
            case KeyEvent.KEYCODE_META_RIGHT: return "Meta";
            case KeyEvent.KEYCODE_PAGE_UP: return "Page Up";
            case KeyEvent.KEYCODE_PAGE_DOWN: return "Page Down";
            case KeyEvent.KEYCODE_MOVE_HOME: return "Home";
            case KEYCODE_MOVE_END: return "End";
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE: return "Num /";
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: return "Num *";
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: return "Num -";
            case KeyEvent.KEYCODE_NUMPAD_ADD: return "Num +";
            case KeyEvent.KEYCODE_NUMPAD_DOT: return "Num .";
            // A code with no entry still gets a label, as 200 gives "Key 200".
            default: return "Key " + keyCode;
        }
    }

    /** A key's identity for the settings listing: the key code and its
     *  modifier mask. */
    public static String listKey(int keyCode, int modifiers) {
        // Joins the code and the masked modifiers with '|'; code 29 with 0x41 gives "29|1", the
        // 0x40 bit being dropped.
        return keyCode + "|" + modifiers(modifiers);
    }

    /** The title, detail lines and search text the listing shows for a row. */
    public static ListText listText(Row row) {
        // An absent row lists as three empty strings, not null.
        if (row == null) {
            return new ListText("", "", "");
        }
        String chord = chordLabel(row.keyCode, row.modifiers);
        // A named row is titled by its name, an unnamed one by its chord.
        String title = row.name.length() > 0 ? row.name : chord;
        StringBuilder detail = new StringBuilder();
        // A key that follows a button is described by the button it follows.
        boolean linked = row.followsButton();
        // The action checks come first, so only a line row is described by its button or tap text.
        if (ACTION_STEP.equals(row.action)) {
            detail.append("step back");
        } else if (ACTION_INPUT.equals(row.action)) {
            detail.append("send the line");
        } else if (ACTION_ESCAPE.equals(row.action)) {
            detail.append("clear the bar");
        } else if (linked) {
            detail.append("button ");
            if (row.buttonSet.length() > 0) {
                detail.append(row.buttonSet).append(" / ");
            }
            detail.append(row.buttonId);
        } else if (row.tap.length() > 0) {
            detail.append(row.tap);
        }
        // Hold and repeat each go on a new line; a line row with tap "look" and hold "scan" gives
        // the detail "look\nhold · scan".
        if (row.hold.length() > 0) {
            if (detail.length() > 0) detail.append('\n');
            detail.append("hold · ").append(row.hold);
        }
        if (row.repeat) {
            if (detail.length() > 0) detail.append('\n');
            detail.append("hold to repeat");
        }
        // Everything the row says, lowercased, for searching the list.
        String search = (row.name + "\n" + chord + "\n" + row.tap + "\n" + row.hold
                + "\n" + row.buttonSet + "\n" + row.buttonId + "\n" + detail)
                .toLowerCase(Locale.US);
        // The detail is part of the search text too, so words such as "send the line" or "hold to
        // repeat" also match.
        return new ListText(title, detail.toString(), search);
    }

    /**
     * Reduces a full meta state to the four bits rows are keyed on; 0x3001 gives 0x1001.
     */
    public static int modifiers(int metaState) {
        return metaState & (MOD_SHIFT | MOD_ALT | MOD_CTRL | MOD_META);
    }

    public static KeyboardShortcuts parse(String value) {
        // Blank text yields empty(), which skips the seeding below, so a table never saved gets
        // its defaults only from turnOn.
        if (value == null || value.trim().length() == 0) {
            return empty();
        }
        ArrayList<Row> rows = new ArrayList<Row>();
        boolean enabled = false;
        boolean introduced = false;
        int rose = 0;
        int latch = -1;
        boolean offered = false;
        // The -1 limit keeps trailing empty pieces; they and any other blank piece are skipped, so
        // "on=1;;" reads the same as "on=1".
        String[] pieces = value.split(";", -1);
        for (int i = 0; i < pieces.length; i++) {
            String piece = pieces[i].trim();
            if (piece.length() == 0) {
                continue;
            }
            if (piece.startsWith(KEY_ON)) {
                // substring(3) skips "on="; any value other than exactly "1" reads as off.
                enabled = "1".equals(piece.substring(3).trim());
            } else if (piece.startsWith(KEY_INTRODUCED)) {
                introduced = "1".equals(piece.substring(KEY_INTRODUCED.length()).trim());
            } else if (piece.startsWith(KEY_OFFERED)) {
                offered = "1".equals(piece.substring(KEY_OFFERED.length()).trim());
            } else if (piece.startsWith(KEY_ROSE)) {
                // Junk gives -1 here, which the constructor turns into 0 for rose and then uses to
                // drop the latch as well.
                rose = parseHeaderInt(piece.substring(KEY_ROSE.length()));
            } else if (piece.startsWith(KEY_LATCH)) {
                latch = parseHeaderInt(piece.substring(KEY_LATCH.length()));
            } else {
                // Any piece without a known header prefix is tried as a row, and a piece that
                // fails to parse is dropped without losing the others.
                Row row = parseRow(piece);
                if (row != null) {
                    // Two pieces on the same chord are both kept; find and row then return the
                    // earlier one.
                    rows.add(row);
                }
            }
        }
        // A list that was never offered the defaults gains the free ones
        // once; the offered marker keeps a deleted default from returning.
        if (!offered) {
            addSeed(rows, Row.barEscape());
            addSeed(rows, Row.jumpLive(KEYCODE_ENTER, MOD_CTRL));
            addSeed(rows, Row.jumpLive(KEYCODE_MOVE_END, MOD_CTRL));
            // Marking offered here makes the next format write offered=1, so this block does not
            // run again on the next load.
            offered = true;
        }
        return new KeyboardShortcuts(enabled, introduced, rows, rose, latch, offered);
    }

    /** A header number; anything that does not parse reads as -1. */
    private static int parseHeaderInt(String raw) {
        try {
            // Surrounding spaces are allowed, so "rose= 2" reads as 2.
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Row parseRow(String value) {
        // The fields are code, modifiers, action, enabled and repeat, then optional tap, hold,
        // name, quiet, pad, button set and button id; missing optional fields read as empty or
        // false, so rows written without the pad or button fields still load.
        String[] fields = value.split("\\|", -1);
        // Fewer than five fields, a non-numeric code or modifier, or an unknown action makes the
        // whole row null.
        if (fields.length < 5) {
            return null;
        }
        final int keyCode;
        final int modifiers;
        try {
            keyCode = Integer.parseInt(fields[0].trim());
            modifiers = Integer.parseInt(fields[1].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        String action = fields[2].trim();
        if (!ACTION_LINE.equals(action) && !ACTION_INPUT.equals(action)
                && !ACTION_STEP.equals(action) && !ACTION_ESCAPE.equals(action)
                && !ACTION_LIVE.equals(action)) {
            return null;
        }
        // Only exactly "1" counts as true for any flag field.
        boolean enabled = "1".equals(fields[3].trim());
        boolean repeat = "1".equals(fields[4].trim());
        String tap = fields.length > 5 ? decode(fields[5]) : "";
        String hold = fields.length > 6 ? decode(fields[6]) : "";
        String name = fields.length > 7 ? decode(fields[7]) : "";
        boolean quiet = fields.length > 8 && "1".equals(fields[8].trim());
        boolean pad = fields.length > 9 && "1".equals(fields[9].trim());
        String buttonSet = fields.length > 10 ? decode(fields[10]) : "";
        String buttonId = fields.length > 11 ? decode(fields[11]) : "";
        // A stored "live" row becomes a line row that types the scroll
        // command when it has no text of its own.
        if (ACTION_LIVE.equals(action)) {
            // "66|4096|live|1|0" loads as an enabled line row on Ctrl+Enter that types
            // ".scrollnew", with repeat off.
            if (tap.length() == 0) {
                tap = SCROLL_NEW_LINE;
            }
            action = ACTION_LINE;
            repeat = false;
        }
        // of masks the modifiers, flattens the texts and clears them for the non-line actions
        // before the pad flag and the button link are put back.
        Row row = Row.of(keyCode, modifiers, action, enabled, repeat, tap, hold, name, quiet).asPad(pad);
        return buttonId.length() > 0 ? row.withLink(buttonSet, buttonId) : row;
    }

    private Change turnOff() {
        // Already off returns this table with changed false; otherwise only the on bit flips, and
        // the rows and introduced bit are kept.
        if (!on) {
            return new Change(this, false, false, false, false);
        }
        return new Change(copy(false, introduced, rows), true, false, false, false);
    }

    private Change turnOn() {
        if (on) {
            return new Change(this, false, false, false, false);
        }
        // The notice is asked for only when shortcuts were never turned on before.
        boolean showNotice = !introduced;
        if (!introduced) {
            // Defaults go after the user's rows, and a chord the user already took keeps the
            // user's row.
            ArrayList<Row> defaults = new ArrayList<Row>(rows);
            // The shipped shortcuts join on the first turning on, each only
            // where its chord is still free.
            addSeed(defaults, Row.numpadEnter());
            addSeed(defaults, Row.barEscape());
            addSeed(defaults, Row.jumpLive(KEYCODE_ENTER, MOD_CTRL));
            addSeed(defaults, Row.jumpLive(KEYCODE_MOVE_END, MOD_CTRL));
            // Built directly rather than through copy so that introduced and offered both become
            // true.
            return new Change(new KeyboardShortcuts(true, true, defaults, roseModifier, latchKey, true),
                    true, showNotice, false, false);
        }
        // Reached only when introduced is already true, so the rows are unchanged and showNotice
        // is false.
        return new Change(copy(true, introduced, rows), true, showNotice, false, false);
    }

    /** The settings command word. Unknown words answer with usage text
     *  and change nothing. */
    public Change apply(String word) {
        // Trimmed and lowercased with Locale.US, so " ON " and "On" both turn shortcuts on.
        String input = word == null ? "" : word.trim().toLowerCase(Locale.US);
        if (input.length() == 0) {
            // Blank input changes nothing and asks for no usage text either.
            return new Change(this, false, false, false, false);
        }
        if ("on".equals(input)) {
            return turnOn();
        }
        if ("off".equals(input)) {
            return turnOff();
        }
        if ("toggle".equals(input)) {
            return on ? turnOff() : turnOn();
        }
        if ("edit".equals(input)) {
            // Only openList is set; the table comes back unchanged.
            return new Change(this, false, false, false, true);
        }
        // Any other word sets usage and leaves the table as is.
        return new Change(this, false, false, true, false);
    }

    /** The saved row already on this chord, or null when the chord is free
     *  or its row is the excepted chord's own. */
    public Row clash(int keyCode, int modifiers, int exceptKeyCode, int exceptModifiers) {
        // row() counts disabled rows too, so a disabled shortcut still blocks its chord.
        Row row = row(keyCode, modifiers);
        if (row == null) {
            return null;
        }
        // A negative exceptKeyCode means no exception; with one, re-saving the row on Ctrl+Enter
        // over its own Ctrl+Enter returns null.
        if (exceptKeyCode >= 0 && row.keyCode == exceptKeyCode
                && row.modifiers == modifiers(exceptModifiers)) {
            return null;
        }
        return row;
    }

    /** The saved shortcut a press should fire, or null. Disabled
     *  shortcuts are skipped. */
    public Row find(int keyCode, int modifiers) {
        // Rows are scanned in order and the first enabled match wins, so a disabled earlier row on
        // the chord does not hide a later enabled one.
        int mods = modifiers(modifiers);
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.enabled && row.keyCode == keyCode && row.modifiers == mods) {
                return row;
            }
        }
        return null;
    }

    /** The saved form. A table that was never touched saves as empty text. */
    public String format() {
        // Only a table matching empty() saves as "", and parse maps "" back to empty().
        if (!on && !introduced && rows.isEmpty() && roseModifier == 0 && latchKey < 0 && !offered) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // on and introduced are written whenever anything is; offered, rose and latch only when
        // set, and parse reads missing ones as false, 0 and -1.
        out.append(KEY_ON).append(on ? '1' : '0')
           .append(';')
           .append(KEY_INTRODUCED).append(introduced ? '1' : '0');
        if (offered) {
            out.append(';').append(KEY_OFFERED).append('1');
        }
        if (roseModifier != 0) {
            out.append(';').append(KEY_ROSE).append(roseModifier);
        }
        if (latchKey >= 0) {
            out.append(';').append(KEY_LATCH).append(latchKey);
        }
        // Each row follows its own ';'; the shipped Escape row writes "111|0|escape|1|0||||0".
        for (int i = 0; i < rows.size(); i++) {
            out.append(';');
            rows.get(i).append(out);
        }
        return out.toString();
    }

    /** Whether shortcuts were turned on before; the introduction notice is
     *  asked for only on the first turning on. */
    public boolean isIntroduced() {
        return introduced;
    }

    public boolean isOn() {
        return on;
    }

    /** The latch key, or -1 when there is none. */
    public int latchKey() {
        return latchKey;
    }

    /** The reach modifier, Alt or Ctrl, or 0 when there is none. */
    public int roseModifier() {
        return roseModifier;
    }

    /** The saved row for exactly this chord, or null. Unlike find(), a
     *  disabled row still counts. */
    public Row row(int keyCode, int modifiers) {
        // Unlike find, the enabled bit is not checked, and the first row on the chord is returned.
        int mods = modifiers(modifiers);
        for (int i = 0; i < rows.size(); i++) {
            Row candidate = rows.get(i);
            if (candidate.keyCode == keyCode && candidate.modifiers == mods) {
                return candidate;
            }
        }
        return null;
    }

    public List<Row> rows() {
        return rows;
    }

    /** A table with one chord's row switched on or off, every other field
     *  kept. */
    public KeyboardShortcuts withEnabled(int keyCode, int modifiers, boolean enabled) {
        Row row = row(keyCode, modifiers);
        // An unknown chord, or a row already in the asked state, returns this same table.
        if (row == null || row.enabled == enabled) {
            return this;
        }
        // withRow keeps the switched row at the position the old one held.
        return withRow(keyCode, modifiers, row.withEnabled(enabled));
    }

    /** This table with its pad rows replaced by the given ones, which take
     *  over the chords they use, and with the given reach settings. */
    public KeyboardShortcuts withPad(List<Row> padRows, int rose, int latch) {
        // All current pad rows are dropped first, so the given list replaces the pad set outright
        // instead of merging with it.
        ArrayList<Row> kept = new ArrayList<Row>();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (!row.pad) {
                kept.add(row);
            }
        }
        // A later row takes over the chord of any earlier one.
        if (padRows != null) {
            for (int i = 0; i < padRows.size(); i++) {
                Row row = padRows.get(i);
                // Null rows and rows with a negative key code are skipped.
                if (row == null || row.keyCode < 0) {
                    continue;
                }
                // Each given row is stored with its pad flag set, whatever flag it carried.
                Row padRow = row.asPad(true);
                // The scan runs backwards so that removing index j shifts no row still to be
                // checked; it removes every earlier row on that chord, user rows and earlier
                // given rows alike.
                for (int j = kept.size() - 1; j >= 0; j--) {
                    Row old = kept.get(j);
                    if (old.keyCode == padRow.keyCode && old.modifiers == padRow.modifiers) {
                        kept.remove(j);
                    }
                }
                kept.add(padRow);
            }
        }
        // rose and latch pass through the constructor, so a rose of MOD_SHIFT is stored as 0 and
        // the latch is dropped with it.
        return new KeyboardShortcuts(on, introduced, kept, rose, latch, offered);
    }

    /** The table with the row for exactly this chord swapped for another,
     *  at the position the old row held. A chord with no row appends. */
    public KeyboardShortcuts withRow(int keyCode, int modifiers, Row row) {
        // A null row or a row with a negative key code leaves the table alone.
        if (row == null || row.keyCode < 0) {
            return this;
        }
        // A negative keyCode matches no old row, so the new row then only replaces whatever sits
        // on its own chord.
        int chord = modifiers(modifiers);
        ArrayList<Row> next = new ArrayList<Row>();
        boolean done = false;
        for (int i = 0; i < rows.size(); i++) {
            Row existing = rows.get(i);
            // Rows on the old chord or on the new row's chord collapse into
            // the one new row, so no duplicate chord is left behind.
            boolean atOld = keyCode >= 0 && existing.keyCode == keyCode
                    && existing.modifiers == chord;
            boolean atChord = existing.keyCode == row.keyCode
                    && existing.modifiers == row.modifiers;
            // The new row takes the first position that matches either chord and later matches are
            // dropped; for rows [A, B, C], moving A onto C's chord gives [new, B].
            if (!atOld && !atChord) {
                next.add(existing);
            } else if (!done) {
                next.add(row);
                done = true;
            }
        }
        // No row matched either chord, so the new row goes to the end.
        if (!done) {
            next.add(row);
        }
        return copy(on, introduced, next);
    }

    /** The table with the row for exactly this chord removed. */
    public KeyboardShortcuts withoutRow(int keyCode, int modifiers) {
        // Every row on the chord is removed, duplicates from parsed text included; when none
        // matched, the same table comes back.
        int chord = modifiers(modifiers);
        ArrayList<Row> next = new ArrayList<Row>();
        boolean removed = false;
        for (int i = 0; i < rows.size(); i++) {
            Row existing = rows.get(i);
            if (existing.keyCode == keyCode && existing.modifiers == chord) {
                removed = true;
            } else {
                next.add(existing);
            }
        }
        if (!removed) {
            return this;
        }
        return copy(on, introduced, next);
    }

    /** The table emptied. Keeps the on bit exactly as it is. */
    public KeyboardShortcuts withoutRows() {
        // copy keeps offered and the reach settings, so format still writes a header and a reload
        // does not seed the defaults again.
        if (rows.isEmpty()) {
            return this;
        }
        return copy(on, introduced, Collections.<Row>emptyList());
    }

    /**
     * An immutable shortcut row built through of, the shipped factories or the with-methods, each
     * of which returns a new row.
     */
    public static final class Row {
        public final int keyCode;
        /**
         * Masked to MOD_MASK by of; asPad, withEnabled and withLink carry the value over as it is.
         */
        public final int modifiers;
        public final String action;
        public final boolean enabled;
        public final boolean repeat;
        /** The text a tap types; empty for the step, input and escape
         *  actions. */
        public final String tap;
        /** The text a hold types; a row with a hold text does not repeat. */
        public final String hold;
        /** The user's own name for the row; empty lists the chord instead. */
        public final String name;
        /** Saved as a flag; cleared on input and escape rows. */
        public final boolean quiet;
        /** True when the row came from the pad (see withPad). */
        public final boolean pad;
        /** The set of the button this row follows; may be empty. */
        public final String buttonSet;
        /** The id of the button this row follows; empty when it follows
         *  none. */
        public final String buttonId;

        public static Row of(int keyCode, int modifiers, String action,
                boolean enabled, boolean repeat, String tap, String hold) {
            // Shorthand for a row with no name and quiet off.
            return of(keyCode, modifiers, action, enabled, repeat, tap, hold, "", false);
        }

        public static Row of(int keyCode, int modifiers, String action,
                boolean enabled, boolean repeat, String tap, String hold,
                String name, boolean quiet) {
            // Null texts become empty and the others are flattened; a null action becomes line.
            String tapText = tap == null ? "" : flatten(tap);
            String holdText = hold == null ? "" : flatten(hold);
            String actionValue = action == null ? ACTION_LINE : action;
            if (ACTION_STEP.equals(actionValue) || ACTION_INPUT.equals(actionValue)
                    || ACTION_ESCAPE.equals(actionValue) || ACTION_LIVE.equals(actionValue)) {
                // Non-line actions type nothing, so texts and repeat are cleared, and quiet is
                // kept only on step rows.
                repeat = false;
                tapText = "";
                holdText = "";
                if (!ACTION_STEP.equals(actionValue)) {
                    quiet = false;
                }
            } else if (holdText.length() > 0 && repeat) {
                repeat = false;
            }
            // A new row never has the pad flag or a button; only asPad and withLink set those.
            return new Row(keyCode, modifiers & MOD_MASK, actionValue,
                    enabled, repeat, tapText, holdText, flatten(name), quiet, false, "", "");
        }

        /**
         * Values are stored as given apart from the null guards on the button fields, so callers
         * pass texts already flattened and modifiers already masked.
         */
        private Row(int keyCode, int modifiers, String action, boolean enabled,
                boolean repeat, String tap, String hold, String name, boolean quiet,
                boolean pad, String buttonSet, String buttonId) {
            this.keyCode = keyCode;
            this.modifiers = modifiers;
            this.action = action;
            this.enabled = enabled;
            this.repeat = repeat;
            this.tap = tap;
            this.hold = hold;
            this.name = name;
            this.quiet = quiet;
            this.pad = pad;
            this.buttonSet = buttonSet == null ? "" : buttonSet;
            this.buttonId = buttonId == null ? "" : buttonId;
        }

        private void append(StringBuilder out) {
            // Texts are percent-encoded so a '|' or ';' inside them cannot split the row or the
            // table.
            out.append(keyCode).append('|')
               .append(modifiers).append('|')
               .append(action).append('|')
               .append(enabled ? '1' : '0').append('|')
               .append(repeat ? '1' : '0').append('|')
               .append(encode(tap)).append('|')
               .append(encode(hold)).append('|')
               .append(encode(name)).append('|')
               .append(quiet ? '1' : '0');
            // The pad flag is written only when needed, so older rows keep
            // their bytes.
            if (pad || followsButton()) {
                // When the button pair follows, the pad field has to be written even when false,
                // so the button set lands in the eleventh field that parseRow reads.
                out.append('|').append(pad ? '1' : '0');
            }
            // The button pair is written only on a row that follows a button,
            // both fields together.
            if (followsButton()) {
                out.append('|').append(encode(buttonSet)).append('|').append(encode(buttonId));
            }
        }
        /** The shipped row: Escape clears the bar. */
        public static Row barEscape() {
            // Escape with no modifiers clears the bar; the escape action carries no text.
            return of(KEYCODE_ESCAPE, 0, ACTION_ESCAPE, true, false, "", "");
        }

        /**
         * Trims, then turns each tab, CR and LF into a space, so " go\nnorth " becomes "go north";
         * runs of inner spaces are kept.
         */
        private static String flatten(String value) {
            if (value == null || value.length() == 0) {
                return "";
            }
            String out = value.trim();
            if (out.length() == 0) {
                return "";
            }
            return out.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
        }

        /** A shipped jump row: a tap types the client's scroll command. */
        public static Row jumpLive(int keyCode, int modifiers) {
            // Seeded on Ctrl+Enter and Ctrl+End by parse and turnOn.
            return of(keyCode, modifiers, ACTION_LINE, true, false, SCROLL_NEW_LINE, "", "", false);
        }

        public static Row numpadEnter() {
            // Numpad Enter sends the line; only turnOn's seeding adds it, parse's does not.
            return of(KEYCODE_NUMPAD_ENTER, 0, ACTION_INPUT, true, false, "", "");
        }

        /** The same row with its pad flag set to the given value. */
        public Row asPad(boolean value) {
            // Every other field is kept, the button pair included.
            return new Row(keyCode, modifiers, action, enabled, repeat, tap, hold, name, quiet, value, buttonSet, buttonId);
        }

        /** True when the key follows a button rather than its own words:
         *  a button id is recorded. */
        public boolean followsButton() {
            return buttonId.length() > 0;
        }

        /** Same as withLink. */
        public Row withButton(String set, String id) {
            // Delegates to withLink, so the row follows the button with that set and id.
            return withLink(set, id);
        }

        /** A row with its enabled bit switched, every other field kept. */
        public Row withEnabled(boolean value) {
            return new Row(keyCode, modifiers, action, value, repeat, tap, hold, name, quiet, pad, buttonSet, buttonId);
        }

        /** This row turned into one that follows a button: a line row with
         *  no tap, no hold and no repeat. An empty id leaves the row
         *  untouched. */
        public Row withLink(String set, String id) {
            // The id and set are trimmed, and a blank id returns this row unchanged.
            String trimmedId = id == null ? "" : id.trim();
            if (trimmedId.length() == 0) {
                return this;
            }
            String trimmedSet = set == null ? "" : set.trim();
            // The action is forced to line and the texts and repeat cleared, which is what lets
            // listText describe the row by its button.
            return new Row(keyCode, modifiers, ACTION_LINE, enabled, false, "", "",
                    name, quiet, pad, trimmedSet, trimmedId);
        }

        /** A line row with new tap and hold texts, keeping the chord, the
         *  enabled bit, the name, the quiet flag and the pad flag; any
         *  followed button is dropped. */
        public Row withLive(String newTap, String newHold) {
            // Going through of flattens the new texts and turns repeat off; the button fields are
            // not passed on, so any link is dropped.
            Row shaped = of(keyCode, modifiers, ACTION_LINE, enabled, false,
                    newTap, newHold, name, quiet);
            // of always builds a row with pad false, so the flag is put back here.
            return shaped.asPad(pad);
        }
    }

    /** The result of a settings command: the next table, whether it
     *  changed, and what the caller should show. */
    public static final class Change {
        /**
         * Either this table or a new one; changed is false whenever it is this same table.
         */
        public final KeyboardShortcuts next;
        public final boolean changed;
        /**
         * Set only when shortcuts are turned on for the first time.
         */
        public final boolean printNotice;
        /**
         * Set when apply got a word it does not know.
         */
        public final boolean usage;
        /** True when the settings command asked to open the list. */
        public final boolean openList;

        private Change(KeyboardShortcuts next, boolean changed,
                       boolean printNotice, boolean usage, boolean openList) {
            this.next = next;
            this.changed = changed;
            this.printNotice = printNotice;
            this.usage = usage;
            this.openList = openList;
        }
    }

    /** What the listing shows for one row: its title, its detail lines and
     *  the lowercased text searches match against. */
    public static final class ListText {
        /**
         * The row's name, or its chord label when the name is empty.
         */
        public final String title;
        public final String detail;
        public final String search;

        private ListText(String title, String detail, String search) {
            this.title = title;
            this.detail = detail;
            this.search = search;
        }
    }
}
