/*
 * Turns a chat command such as ".icon set sword held Sword.png" into a Result. parse strips the
 * optional prefix, splits the rest into words and honors quotes. It then dispatches on the first
 * word, matched case-insensitively, and parseList and parseSet check the remaining words. Keywords
 * are compared in lower case, but labels, icon tokens and set names keep the case the user typed.
 */
package com.solsatix.blowtorch2.lib.button;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class IconCommandParser {

	public static final String SLOT_MAIN = "main";
	public static final String SLOT_HELD = "held";
	public static final String SLOT_FLIP = "flip";

	public static final String ACTION_STATUS = "status";
	public static final String ACTION_FOLDER = "folder";
	public static final String ACTION_LIST = "list";
	public static final String ACTION_LIST_SET = "listset";
	public static final String ACTION_LIST_FILES = "listfiles";
	public static final String ACTION_HELP = "help";
	public static final String ACTION_SET = "set";

	/**
	 * An error Result has only error set, and its action is null. For ACTION_SET, label and slot
	 * are always filled, plus either token or clear=true. listName is used only with
	 * ACTION_LIST_SET.
	 */
	public static final class Result {
		public String action;
		public String label;
		public String slot;
		public String token;
		public boolean clear;
		public String listName;
		public String error;
	}

	private IconCommandParser() {}

	public static Result parse(String text) {
		List<String> argv = tokenize(stripPrefix(text));
		// A null list means a quote was opened but never closed.
		if (argv == null) {
			return error("Close the quote around the button label.");
		}
		// A bare ".icon", or blank text, asks for the status.
		if (argv.isEmpty()) {
			return action(ACTION_STATUS);
		}
		String verb = argv.get(0).toLowerCase(Locale.US);
		if (ACTION_HELP.equals(verb)) {
			if (argv.size() != 1) {
				return error(usage());
			}
			return action(ACTION_HELP);
		}
		if (ACTION_FOLDER.equals(verb)) {
			if (argv.size() != 1) {
				return error(usage());
			}
			return action(ACTION_FOLDER);
		}
		if (ACTION_LIST.equals(verb)) {
			return parseList(argv);
		}
		if (ACTION_SET.equals(verb)) {
			return parseSet(argv);
		}
		return error(usage());
	}

	private static Result parseList(List<String> argv) {
		if (argv.size() == 1) {
			return action(ACTION_LIST);
		}
		if (argv.size() != 2) {
			return error(usage());
		}
		String arg = argv.get(1);
		// "files" is matched before any set name, so ".icon list Files" lists folder files rather
		// than a set called "files".
		if ("files".equals(arg.toLowerCase(Locale.US))) {
			return action(ACTION_LIST_FILES);
		}
		// An empty argument can come only from a quoted "" token.
		if (arg.length() == 0) {
			return error(usage());
		}
		Result r = action(ACTION_LIST_SET);
		r.listName = arg;
		return r;
	}

	private static Result parseSet(List<String> argv) {
		// At least the verb, a label and one more word are needed.
		if (argv.size() < 3) {
			return error(usage());
		}
		String label = argv.get(1);
		if (label.length() == 0) {
			return error("Name the button.");
		}
		// The count covers the words after the label. One word is either "off" or a main icon, and
		// two words are a slot followed by an icon or a keyword.
		int rest = argv.size() - 2;
		String second = argv.get(2);
		String secondLower = second.toLowerCase(Locale.US);
		if (rest == 1 && "off".equals(secondLower)) {
			Result r = set(label, SLOT_MAIN);
			r.clear = true;
			return r;
		}
		if (rest == 1) {
			Result r = set(label, SLOT_MAIN);
			r.token = second;
			return r;
		}
		if (rest != 2) {
			return error(usage());
		}
		String third = argv.get(3);
		String thirdLower = third.toLowerCase(Locale.US);
		// "held darken" and "flip same" clear their slot instead of setting a token.
		if ("held".equals(secondLower)
				&& "darken".equals(thirdLower)) {
			Result r = set(label, SLOT_HELD);
			r.clear = true;
			return r;
		}
		if ("flip".equals(secondLower)
				&& "same".equals(thirdLower)) {
			Result r = set(label, SLOT_FLIP);
			r.clear = true;
			return r;
		}
		// Any other two-word tail is rejected. For example, ".icon set a b c" gives the usage
		// text.
		if (!"held".equals(secondLower)
				&& !"flip".equals(secondLower)) {
			return error(usage());
		}
		// For example, `.icon set "look north" held Sword.png` gives label "look north", slot
		// SLOT_HELD and token "Sword.png".
		Result r = set(label, "held".equals(secondLower) ? SLOT_HELD : SLOT_FLIP);
		r.token = third;
		return r;
	}

	private static Result set(String label, String slot) {
		Result r = action(ACTION_SET);
		r.label = label;
		r.slot = slot;
		return r;
	}

	private static Result action(String name) {
		Result r = new Result();
		r.action = name;
		return r;
	}

	private static Result error(String message) {
		Result r = new Result();
		r.error = message;
		return r;
	}

	/**
	 * Removes a leading ".icon" in any case and trims what follows, and it never returns null. No
	 * space is required after the prefix, so ".iconlist" gives "list". Text without the prefix is
	 * returned trimmed, so "list" parses the same as ".icon list".
	 */
	private static String stripPrefix(String text) {
		String s = text == null ? "" : text.trim();
		int n = ".icon".length();
		if (s.length() < n) {
			return s;
		}
		String head = s.substring(0, n).toLowerCase(Locale.US);
		return head.equals(".icon") ? s.substring(n).trim() : s;
	}

	/**
	 * Splits on every character at or below a space, which includes control characters. A word
	 * that starts with ' or " runs to the next identical quote, with no escapes. A quote inside a
	 * word stays literal: ab"c is one word. text must be non-null, which parse ensures through
	 * stripPrefix.
	 */
	public static List<String> tokenize(String text) {
		ArrayList<String> out = new ArrayList<String>();
		int length = text.length();
		int at = 0;
		while (at < length) {
			while (at < length && text.charAt(at) <= ' ') {
				at++;
			}
			if (at >= length) {
				break;
			}
			char c = text.charAt(at);
			if (c == '"' || c == '\'') {
				int close = text.indexOf(c, at + 1);
				if (close < 0) {
					return null;
				}
				out.add(text.substring(at + 1, close));
				// No separator is required after the closing quote, so "a"b yields the two words a
				// and b.
				at = close + 1;
				continue;
			}
			int start = at;
			while (at < length && text.charAt(at) > ' ') {
				at++;
			}
			out.add(text.substring(start, at));
		}
		return out;
	}

	public static String usage() {
		return ".icon                         — the icon folder\n"
				+ ".icon folder                  — choose that folder\n"
				+ ".icon list                    — built-in sets\n"
				+ ".icon list <set>              — names in that set\n"
				+ ".icon list files              — files in the folder\n"
				+ ".icon set <label> <icon>      — main picture\n"
				+ ".icon set <label> held <icon> — picture under your finger\n"
				+ ".icon set <label> held darken — darken the main picture\n"
				+ ".icon set <label> flip <icon> — picture after a flip\n"
				+ ".icon set <label> flip same   — keep the main picture\n"
				+ ".icon set <label> off         — colored pad again\n"
				+ ".icon help                    — this text\n"
				+ "A file in a subfolder: .icon set <label> portrait/knight.png\n"
				+ "A label with a space is quoted: .icon set \"look north\" sword.png\n"
				+ "No label, or two the same: Name on Advanced, or the id beside it: .icon set b12 sword.png";
	}
}
