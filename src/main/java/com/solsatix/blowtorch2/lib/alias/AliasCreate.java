/*
 * Builds new alias rules and decides whether one may be saved. create gives an enabled AliasData
 * with inherited local echo, mapKey turns a pattern into the key the alias map is stored under,
 * and rejection runs its checks in a fixed order and returns the first failure as a message. The
 * circular-reference check hands a copy of the map, with the new rule added under its key, to
 * AliasEditorCycle and expands the key text itself.
 */
package com.solsatix.blowtorch2.lib.alias;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Builds new aliases and checks them before they are saved.
 */
public final class AliasCreate {

    private AliasCreate() {}


    /**
     * A new enabled rule for the named pattern, with local echo inherited.
     */
    public static AliasData create(String namedPattern, String replacement) {
        AliasData result = new AliasData();
        result.setPre(namedPattern);
        result.setPost(replacement);
        result.setEnabled(true);
        result.setLocalEcho(AliasLocalEcho.INHERIT);
        return result;
    }

    /** The storage key of a named pattern, without a leading ^ and a trailing $. Null becomes "". */
    public static String mapKey(String namedPattern) {
        // Only one caret and one dollar sign come off: "^^go$" becomes "^go", "^north$" becomes
        // "north", and "^$" becomes "".
        if (namedPattern == null)
            return "";
        String key = namedPattern;
        if (key.startsWith("^"))
            key = key.substring(1);
        if (key.endsWith("$"))
            key = key.substring(0, key.length() - 1);
        return key;
    }

    /**
     * The reason this new alias would not be a good one, or null if it is fine to save.
     * Covers:
     * <ul><li>nothing to match,</li>
     *     <li>nothing to send,</li>
     *     <li>an alias of that name exists already,</li>
     *     <li>the name belongs to a built-in command,</li>
     *     <li>the pattern does not compile,</li>
     *     <li>the new alias takes part in a circular reference.</li></ul>
     *
     * @param namedPattern the pattern as it was typed, with or without ^ and $
     * @param existing the aliases at hand (may be null)
     * @param reservedNames names reserved for system commands (may be null)
     */
    public static String rejection(String namedPattern, String replacement,
            Map<String, AliasData> existing, Collection<String> reservedNames) {
        if (namedPattern == null)
            return "pattern is missing";
        if (replacement == null)
            return "replacement is missing";

        String key = mapKey(namedPattern);
        // The emptiness check also runs on the key, so "^$" is non-empty text yet is refused as an
        // empty pattern.
        if (namedPattern.length() == 0 || key.length() == 0)
            return "pattern is empty";
        if (replacement.length() == 0)
            return "replacement is empty";

        // Lookup is by key, so "^north$" clashes with a stored "north".
        if (existing != null && existing.containsKey(key))
            return "\"" + key + "\" exists already";

        if (reservedNames != null) {
            for (String name : reservedNames) {
                // Reserved names match exactly, case included.
                if (key.equals(name))
                    return "\"" + key + "\" is reserved for a system command";
            }
        }

        try {
            // Compiling only tests the syntax; the compiled pattern is not kept.
            Pattern.compile(AliasPattern.wrapped(namedPattern));
        } catch (PatternSyntaxException e) {
            return "\"" + namedPattern + "\" is not a valid pattern: "
                    + (e.getDescription() != null
                            ? e.getDescription() + " (at position " + e.getIndex() + ")"
                            : e.getMessage());
        }

        // circular references: run the cycle search on a copy of the map with the new rule
        // put in under its key
        Map<String, AliasData> withNew = new HashMap<String, AliasData>();
        if (existing != null)
            withNew.putAll(existing);
        // The key cannot already be in existing at this point, so this adds the rule without
        // replacing one, and the caller's map is left unchanged.
        withNew.put(key, create(namedPattern, replacement));

        String[] loop = AliasEditorCycle.circularNames(withNew, key);
        // An empty array from the search does not count as a loop.
        if (loop != null && loop.length > 0) {
            // name the aliases that are stuck in the loop
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < loop.length; ++i) {
                if (i > 0)
                    names.append(", ");
                names.append(loop[i]);
            }
            return "circular reference with aliases: " + names;
        }

        return null;
    }
}
