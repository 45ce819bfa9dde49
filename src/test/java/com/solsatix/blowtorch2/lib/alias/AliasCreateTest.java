/*
 * Checks AliasCreate.rejection, which takes a pattern, a replacement, the existing aliases by name
 * and an optional list of reserved command names. It returns the first problem as a message, or
 * null when the alias may be made.
 */
package com.solsatix.blowtorch2.lib.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AliasCreateTest {

    @Test
    public void rejectionReportsTheFirstProblemInOrder() {
        Map<String, AliasData> existing = new HashMap<String, AliasData>();
        existing.put("north", AliasCreate.create("north", "n"));
        // The replacement is null as well, yet only the missing pattern is reported.
        assertEquals("pattern is missing", AliasCreate.rejection(null, null, existing, null));
        // A pattern with nothing between its anchors counts as empty.
        assertEquals("pattern is empty", AliasCreate.rejection("^$", "x", existing, null));
        assertEquals("replacement is empty", AliasCreate.rejection("k", "", existing, null));
        // The anchored pattern collides with the stored key "north", so the anchors are not part
        // of the name compared.
        assertEquals("\"north\" exists already", AliasCreate.rejection("^north$", "go", existing, null));
        assertEquals("\"walk\" is reserved for a system command",
                AliasCreate.rejection("walk", "x", existing, Arrays.asList("prefix", "walk")));
        assertTrue(AliasCreate.rejection("k(", "x", existing, null).startsWith("\"k(\" is not a valid pattern: "));
        assertNull(AliasCreate.rejection("k", "kill", existing, Arrays.asList("walk")));
    }

    @Test
    public void rejectionNamesTheAliasesOfALoop() {
        Map<String, AliasData> existing = new HashMap<String, AliasData>();
        existing.put("a", AliasCreate.create("a", "b"));
        // Existing a expands to b, so b expanding to a closes a loop and both names are listed.
        // The alias c to a stays open, because a leads only to b, which has no alias.
        assertEquals("circular reference with aliases: a, b", AliasCreate.rejection("b", "a", existing, null));
        assertNull(AliasCreate.rejection("c", "a", existing, null));
    }
}
