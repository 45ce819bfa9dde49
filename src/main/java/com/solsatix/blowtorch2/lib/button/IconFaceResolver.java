/*
 * Turns a typed icon token into an Outcome that holds either a stored face string ("named:…" for a
 * folder file, "builtin:set/id" for a built-in) or a message telling the user what to fix.
 * resolve() picks the route from the token's shape: a slash plus a known extension means a folder
 * path, a slash alone means a built-in set/id, an extension alone means an exact folder file, and
 * a bare name is matched by stem against the folder and then searched across every built-in set.
 * Folder carries what is known about the icon folder, the builtins map links set keys to icon ids,
 * and ButtonFaceRef returning null rejects a name.
 */
package com.solsatix.blowtorch2.lib.button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A typed icon source — a built-in set id, a file name, or a path — becomes a stored face string
 * or a fix-it message that names what to do.
 */
public final class IconFaceResolver {

	/**
	 * Order matters: stemMatches reports matches in this order, and explicitFile compares these
	 * suffixes against a lowercased token.
	 */
	private static final String[] EXTS = {".png", ".svg", ".jpg", ".jpeg"};

	/**
	 * none() is readable with no names, so a bare name with no folder still falls through to the
	 * built-ins. unreadable() is configured but not readable.
	 */
	public static final class Folder {
		public final boolean configured;
		public final boolean readable;
		/** File names in the icon folder. */
		public final @NonNull List<String> names;

		private Folder(boolean configured, boolean readable, @NonNull List<String> names) {
			this.configured = configured;
			this.readable = readable;
			this.names = names;
		}

		public static @NonNull Folder none() {
			return new Folder(false, true, Collections.<String>emptyList());
		}

		public static @NonNull Folder unreadable() {
			return new Folder(true, false, Collections.<String>emptyList());
		}

		/**
		 * Copies the caller's list so later changes to it do not reach this Folder. A null list
		 * becomes empty.
		 */
		public static @NonNull Folder of(@Nullable List<String> names) {
			final List<String> copy = new ArrayList<>();
			if (names != null) {
				copy.addAll(names);
			}
			return new Folder(true, true, copy);
		}
	}

	/**
	 * The factories set exactly one of spec and error, so callers test error for null to tell the
	 * cases apart.
	 */
	public static final class Outcome {
		/** The string to store. */
		public final @Nullable String spec;
		public final @Nullable String error;

		private Outcome(@Nullable String spec, @Nullable String error) {
			this.spec = spec;
			this.error = error;
		}

		public static @NonNull Outcome spec(@NonNull String value) {
			return new Outcome(value, null);
		}

		public static @NonNull Outcome error(@NonNull String message) {
			return new Outcome(null, message);
		}
	}

	private IconFaceResolver() {
	}

	/**
	 * A null or empty token is an error, a null builtins map is treated as empty, and a null
	 * folder as none().
	 */
	public static @NonNull Outcome resolve(@Nullable String token,
										   @Nullable Map<String, List<String>> builtins,
										   @Nullable Folder folder) {
		if (token == null || token.length() == 0) {
			return Outcome.error("Name the icon.");
		}
		final Map<String, List<String>> sets = builtins == null ? Collections.<String, List<String>>emptyMap() : builtins;
		final Folder dir = folder == null ? Folder.none() : folder;
		final int slash = token.indexOf('/');
		// A path with an extension goes to the folder even when its first segment names a built-in
		// set, so "arrows/up.png" is never treated as a built-in.
		if (slash >= 0 && IconFaceResolver.explicitFile(token)) {
			return pathFile(token, dir);
		}
		if (slash >= 0) {
			final Outcome inSet = builtinPath(token, sets);
			// The hint is added only when a folder exists and the part before the slash is not a
			// set. For example, "sub/icon" gives "No built-in icon sub/icon. A file in a subfolder
			// needs its extension: sub/icon.png."
			if (inSet.error != null && dir.configured) {
				final String set = token.substring(0, slash);
				if (IconFaceResolver.findKey(sets, set) == null) {
					return Outcome.error(inSet.error + " A file in a subfolder needs its extension: " + token + ".png.");
				}
			}
			return inSet;
		}
		if (IconFaceResolver.explicitFile(token)) {
			return exactFile(token, dir);
		}
		// An unreadable folder stops a bare name here instead of letting it fall back to the
		// built-ins.
		if (dir.configured && !dir.readable) {
			return Outcome.error("Cannot read the icon folder.");
		}
		if (dir.configured && dir.readable) {
			// With "Play.png" and "play.svg" in the folder, token "play" returns both, and the
			// user is told "Play.png and play.svg are in the icon folder. Name the file."
			final List<String> named = stemMatches(token, dir.names);
			if (named.size() > 1) {
				return Outcome.error(IconFaceResolver.join(named) + " are in the icon folder. Name the file.");
			}
			if (named.size() == 1) {
				final String file = ButtonFaceRef.namedFile(named.get(0));
				if (file == null) {
					return Outcome.error("No file " + named.get(0) + " in the icon folder.");
				}
				return Outcome.spec("named:" + file);
			}
		}
		// Reached when there is no folder or no folder file has this stem.
		return builtinBare(token, sets);
	}

	/**
	 * A name ending in a face extension with something before it can only be a file. If it is
	 * not in the folder this is an error.
	 */
	private static @NonNull Outcome exactFile(@NonNull String token, @NonNull Folder folder) {
		if (!folder.configured) {
			return Outcome.error("No icon folder. .icon folder chooses one.");
		}
		if (!folder.readable) {
			return Outcome.error("Cannot read the icon folder.");
		}
		final String file = ButtonFaceRef.namedFile(token);
		if (file == null) {
			return Outcome.error("No file " + token + " in the icon folder.");
		}
		// Explicit extension and exact case: only a name that matches exactly is stored.
		int exact = 0;
		String matched = null;
		for (int i = 0; i < folder.names.size(); i++) {
			final String name = folder.names.get(i);
			if (token.equals(name)) {
				exact++;
				matched = name;
			}
		}
		if (exact > 1) {
			return Outcome.error(token + " is in the icon folder more than once.");
		}
		if (exact == 1) {
			return Outcome.spec("named:" + matched);
		}
		return Outcome.error("No file " + token + " in the icon folder.");
	}

	private static @NonNull Outcome pathFile(@NonNull String token, @NonNull Folder folder) {
		if (!folder.configured) {
			return Outcome.error("No icon folder. .icon folder chooses one.");
		}
		if (!folder.readable) {
			return Outcome.error("Cannot read the icon folder.");
		}
		// The folder's names list is not consulted here; only namedPath's result decides.
		final String path = ButtonFaceRef.namedPath(token);
		if (path == null) {
			return Outcome.error("No file " + token + " in the icon folder.");
		}
		return Outcome.spec("named:" + path);
	}

	/** A known face extension with something before it. */
	private static boolean explicitFile(@NonNull String token) {
		// Locale.US keeps lowercasing independent of the device locale. The length check rejects a
		// bare ".png".
		final String lower = token.toLowerCase(java.util.Locale.US);
		for (int i = 0; i < EXTS.length; i++) {
			if (lower.endsWith(EXTS[i]) && lower.length() > EXTS[i].length()) {
				return true;
			}
		}
		return false;
	}

	private static @NonNull Outcome builtinBare(@NonNull String name, @NonNull Map<String, List<String>> sets) {
		final List<String> found = new ArrayList<>();
		String foundId = null;
		// Sorting makes the order of found sets, and of the error text, independent of the map's
		// iteration order.
		final List<String> keys = new ArrayList<>(sets.keySet());
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			final String set = keys.get(i);
			final String id = IconFaceResolver.findId(sets.get(set), name);
			if (id != null) {
				found.add(set);
				foundId = id;
			}
		}
		if (found.size() == 1) {
			return Outcome.spec("builtin:" + found.get(0) + "/" + foundId);
		}
		if (found.isEmpty()) {
			return Outcome.error("No icon " + name + ".");
		}
		// With found [a, b, c] and id "x", the message reads "x is in a, b, and c. Use a/x, b/x or
		// c/x."
		final StringBuilder suggestion = new StringBuilder();
		for (int i = 0; i < found.size(); i++) {
			if (i > 0) {
				suggestion.append(i == found.size() - 1 ? " or " : ", ");
			}
			suggestion.append(found.get(i)).append("/").append(foundId);
		}
		return Outcome.error(name + " is in " + IconFaceResolver.join(found) + ". Use " + suggestion + ".");
	}

	private static @NonNull Outcome builtinPath(@NonNull String token, @NonNull Map<String, List<String>> sets) {
		final int slash = token.indexOf('/');
		// Rejects a leading slash, more than one slash, or a trailing slash, such as "/x", "a/b/c"
		// and "a/".
		if (slash <= 0 || slash != token.lastIndexOf('/') || slash == token.length() - 1) {
			return Outcome.error("No built-in icon " + token + ".");
		}
		final String set = token.substring(0, slash);
		final String name = token.substring(slash + 1);
		// The stored spec uses the map's own spelling of the key and id, so a differently cased
		// token still stores that spelling.
		final String key = IconFaceResolver.findKey(sets, set);
		if (key == null) {
			return Outcome.error("No built-in icon " + token + ".");
		}
		final String id = IconFaceResolver.findId(sets.get(key), name);
		if (id == null) {
			return Outcome.error("No built-in icon " + token + ".");
		}
		return Outcome.spec("builtin:" + key + "/" + id);
	}

	/**
	 * Null entries are skipped, and the first case-insensitive match is returned.
	 */
	private static @Nullable String findId(@Nullable List<String> ids, @Nullable String token) {
		if (ids == null) {
			return null;
		}
		for (int i = 0; i < ids.size(); i++) {
			final String id = ids.get(i);
			if (id != null && id.equalsIgnoreCase(token)) {
				return id;
			}
		}
		return null;
	}

	/**
	 * If two keys differ only by case, whichever the map yields first wins.
	 */
	private static @Nullable String findKey(@NonNull Map<String, List<String>> sets, @Nullable String name) {
		for (String key : sets.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return null;
	}

	private static @NonNull String join(@NonNull List<String> values) {
		if (values.size() == 1) {
			return values.get(0);
		}
		if (values.size() == 2) {
			return values.get(0) + " and " + values.get(1);
		}
		// An empty list falls through to here and yields "". Three values give "a, b, and c".
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				out.append(i == values.size() - 1 ? ", and " : ", ");
			}
			out.append(values.get(i));
		}
		return out.toString();
	}

	/** Folder files whose stem matches, in extension order. */
	private static @NonNull List<String> stemMatches(@NonNull String stem, @NonNull List<String> names) {
		final List<String> out = new ArrayList<>();
		// The outer loop over extensions puts every .png match before any .svg match. out.contains
		// drops repeated names.
		for (int e = 0; e < EXTS.length; e++) {
			for (int i = 0; i < names.size(); i++) {
				final String name = names.get(i);
				if (name == null) {
					continue;
				}
				final int dot = name.lastIndexOf('.');
				// Skips names with no dot or a leading dot, such as ".png", which have no stem.
				if (dot <= 0) {
					continue;
				}
				final String base = name.substring(0, dot);
				// Only the extension is lowercased, so "Play.PNG" matches ".png" while the stem is
				// compared case-insensitively.
				final String ext = name.substring(dot).toLowerCase(java.util.Locale.US);
				if (base.equalsIgnoreCase(stem)
						&& EXTS[e].equals(ext)
						&& ButtonFaceRef.namedFile(name) != null
						&& !out.contains(name)) {
					out.add(name);
				}
			}
		}
		return out;
	}
}
