/*
 * Builds the list of built-in button icons from the app's "buttonfaces" assets. Each subdirectory
 * becomes one group, and each .png or .svg file in it becomes an id. Groups appear in sorted name
 * order because the directory names are sorted before they are inserted into a LinkedHashMap. Ids
 * inside a group are sorted and appear only once. A missing AssetManager, an unlistable root or an
 * empty result all give an empty map.
 */
package com.solsatix.blowtorch2.lib.button;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class IconBuiltinCatalog {

	private IconBuiltinCatalog() {}

	public static Map<String, List<String>> load(AssetManager assets) {
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		if (assets == null) {
			return groups;
		}
		String[] sets;
		try {
			sets = assets.list("buttonfaces");
		} catch (IOException unavailable) {
			return groups;
		}
		if (sets == null) {
			return groups;
		}
		// The names are sorted first because the LinkedHashMap keeps insertion order, so the
		// caller sees the groups alphabetically.
		Arrays.sort(sets);
		for (int i = 0; i < sets.length; i++) {
			String directory = sets[i];
			// The name is lower-cased before the check, so "Fantasy" becomes "fantasy" and is
			// kept, while a name with a space or a dot fails token() and is skipped.
			String group = directory == null ? "" : directory.toLowerCase(Locale.US);
			if (!token(group)) {
				continue;
			}
			String[] files;
			try {
				files = assets.list("buttonfaces/" + directory);
			} catch (IOException unreadable) {
				continue;
			}
			if (files == null || files.length == 0) {
				continue;
			}
			ArrayList<String> ids = new ArrayList<String>();
			for (int f = 0; f < files.length; f++) {
				String id = idOf(files[f]);
				// Different files can give the same id: "Sword.png" and "sword.svg" both give
				// "sword", which is kept once.
				if (id != null && !ids.contains(id)) {
					ids.add(id);
				}
			}
			// A directory that has files but no usable icon names is left out instead of appearing
			// as an empty group.
			if (!ids.isEmpty()) {
				Collections.sort(ids);
				groups.put(group, ids);
			}
		}
		return groups;
	}

	private static String idOf(String name) {
		if (name == null) {
			return null;
		}
		String lower = name.toLowerCase(Locale.US);
		if (!lower.endsWith(".png") && !lower.endsWith(".svg")) {
			return null;
		}
		// drop the four-character extension
		String id = lower.substring(0, lower.length() - 4);
		if (!token(id)) {
			return null;
		}
		return id;
	}

	/**
	 * Accepts only non-empty strings made of a-z, 0-9, '_' or '-'. For example, "knight-2" passes,
	 * while "Knight" and "my icon" fail.
	 */
	private static boolean token(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9')
					|| c == '_'
					|| c == '-';
			if (!ok) {
				return false;
			}
		}
		return true;
	}
}
