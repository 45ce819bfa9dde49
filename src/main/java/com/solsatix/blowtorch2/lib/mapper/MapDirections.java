/*
 * Compass words for the mapper and the walkers: short and long forms of each direction, its
 * opposite, and the way back from a walk command.
 */
package com.solsatix.blowtorch2.lib.mapper;

import com.solsatix.blowtorch2.lib.speedwalk.DirectionData;

import java.util.Locale;
import java.util.Map;

public final class MapDirections {

    private static final String[] SHORT = { "n", "ne", "e", "se", "s", "sw", "w", "nw", "u", "d", "in", "out" };
    private static final String[] LONG = { "north", "northeast", "east", "southeast", "south", "southwest",
            "west", "northwest", "up", "down", "in", "out" };
    /** Index of each direction's opposite in SHORT and LONG. */
    private static final int[] OPPOSITE = { 4, 5, 6, 7, 0, 1, 2, 3, 9, 8, 11, 10 };

    private static final String MOVEMENT_PREFIX = "go ";

    private MapDirections() {
    }

    /** The long form of a short or long direction word, or null when it is none. */
    public static String toLongForm(String direction) {
        int i = indexOf(direction);
        return i < 0 ? null : LONG[i];
    }

    /** The command without a leading "go ". */
    public static String stripMovementPrefix(String command) {
        if (command != null && command.startsWith(MOVEMENT_PREFIX)) {
            return command.substring(MOVEMENT_PREFIX.length()).trim();
        }
        return command;
    }

    /**
     * The way back from {@code walk}: the reverse of the direction row whose command it is, else the
     * compass opposite in the same short or long form, else null.
     */
    public static String suggestReverse(String walk, Map<String, DirectionData> directions) {
        if (walk == null) return null;
        String text = walk.trim();
        if (directions != null) {
            for (DirectionData data : directions.values()) {
                if (data != null && data.getCommand() != null && data.getReverse() != null
                        && data.getReverse().trim().length() > 0 && data.getCommand().trim().equalsIgnoreCase(text)) {
                    return data.getReverse().trim();
                }
            }
        }
        String word = text.toLowerCase(Locale.US);
        int i = indexOf(word);
        if (i < 0) return null;
        return (SHORT[i].equals(word) ? SHORT : LONG)[OPPOSITE[i]];
    }

    private static int indexOf(String direction) {
        if (direction == null) return -1;
        String word = direction.trim().toLowerCase(Locale.US);
        for (int i = 0; i < SHORT.length; i++) {
            if (SHORT[i].equals(word) || LONG[i].equals(word)) return i;
        }
        return -1;
    }
}
