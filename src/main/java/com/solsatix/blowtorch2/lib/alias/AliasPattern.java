/*
 * The regex an alias pattern runs as. Each side without its own ^ or $ is bounded by whitespace
 * or the end of the text, so an alias "k" matches the word "k" but not the k in "kill", and the
 * whole is grouped so that several wrapped patterns can be joined with '|'.
 */
package com.solsatix.blowtorch2.lib.alias;

public final class AliasPattern {

    private AliasPattern() {}

    public static String wrapped(String namedPattern) {
        String start = namedPattern.startsWith("^") ? "" : "(?<!\\S)";
        String end = namedPattern.endsWith("$") ? "" : "(?!\\S)";
        return "(?:" + start + namedPattern + end + ")";
    }
}
