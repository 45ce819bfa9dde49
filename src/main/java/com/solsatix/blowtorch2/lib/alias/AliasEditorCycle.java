/*
 * Finds aliases that expand into each other without end by rewriting the text repeatedly with
 * every rule's pattern at once. One regex is built from all wrapped patterns; each match whose
 * text is a map key is replaced by that rule's post, and the rewritten text becomes the input of
 * the next pass. The search stops on a pass with no replacement or once the pass count passes a
 * bound, and returns the names met from the second pass on whenever the count has reached the
 * bound.
 */
package com.solsatix.blowtorch2.lib.alias;

import com.solsatix.blowtorch2.lib.util.BlowTorchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Detects aliases that expand into each other in a loop.
 */
public final class AliasEditorCycle {

    private AliasEditorCycle() {}


    /**
     * The names of the aliases that keep expanding into each other when text is expanded,
     * in the order they were met, or null when the expansion comes to an end.
     *
     * All wrapped patterns are joined into one regex. Each match is looked up in the map by
     * the matched text and replaced with that alias's replacement, pass after pass.
     *
     * The passes are bounded at the number of rules plus five, so that a rule like A=A
     * cannot run forever. When the bound is reached, the names collected from the second
     * pass on come back.
     */
    public static String[] circularNames(Map<String, AliasData> aliases, String text) {
        if (aliases == null || aliases.isEmpty() || text == null)
            return null;

        StringBuilder alternatives = new StringBuilder();
        for (AliasData rule : aliases.values()) {
            if (rule == null || rule.getPre() == null)
                continue;
            if (alternatives.length() > 0)
                alternatives.append('|');
            // Alternatives follow the map's iteration order, so where two patterns match at the
            // same place the earlier one in that order wins.
            alternatives.append(AliasPattern.wrapped(rule.getPre()));
        }
        if (alternatives.length() == 0)
            return null;

        Pattern anyAlias;
        try {
            anyAlias = Pattern.compile(alternatives.toString());
        } catch (PatternSyntaxException e) {
            // the check cannot run on a set that does not compile; log it and skip it
            BlowTorchLogger.logMinor("AliasEditorCycle: a saved alias will not compile, skipping the circular-reference check", e);
            return null;
        }

        Matcher matcher = anyAlias.matcher(text);
        StringBuffer output = new StringBuffer();
        List<String> contributing = new ArrayList<String>();
        // With 3 rules the bound is 8 passes.
        int maxPasses = aliases.size() + 5;
        boolean stillGrowing = true;
        int pass = 0;
        while (pass <= maxPasses && stillGrowing) {
            stillGrowing = false;
            while (matcher.find()) {
                String key = matcher.group(0);
                AliasData rule;
                if (key == null)
                    rule = null;
                else rule = aliases.get(key);
                // A match is looked up by its exact matched text, so a pattern that matches
                // something other than its own key leaves that text unchanged.
                if (rule == null) {
                    // text that is no key in the map stays as it is and does not keep a
                    // pass going
                    matcher.appendReplacement(output, Matcher.quoteReplacement(key == null ? "" : key));
                } else {
                    // a name only counts as part of a cycle from the second pass on
                    if (pass > 0 && !contributing.contains(key))
                        contributing.add(key);
                    matcher.appendReplacement(output,
                            Matcher.quoteReplacement(rule.getPost() != null ? rule.getPost() : ""));
                    stillGrowing = true;
                }
            }
            if (stillGrowing) {
                matcher.appendTail(output);
                // appendTail adds the text after the last match; the matcher then restarts on the
                // rewritten text and the buffer is emptied for the next pass.
                matcher.reset(output.toString());
                output.setLength(0);
                ++pass;
            }
        }
        // still expanding after more passes than there are rules plus the margin, there has to be a loop
        if (pass >= maxPasses)
            return contributing.toArray(new String[contributing.size()]);
        return null;
    }
}
