/*
 * Tests SpeedwalkExpand.walk, which expands a path of count-and-command steps into
 * semicolon-joined commands, either forwards or reversed for walking back. Failures return a
 * Result with ok false, the step that failed and an error index. The test also checks
 * MapDirections.suggestReverse on its own.
 */
package com.solsatix.blowtorch2.lib.speedwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.solsatix.blowtorch2.lib.mapper.MapDirections;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SpeedwalkExpandTest {

    private static final Map<String, DirectionData> NONE = Collections.emptyMap();

    @Test
    public void backWalksLastFirstThroughPairRowOppositeOrAsWritten() {
        Map<String, DirectionData> rows = new HashMap<String, DirectionData>();
        rows.put("l", new DirectionData("l", "leap", "climb"));
        Map<String, String> pairs = Collections.singletonMap("climb vine", "down");
        // Reversed from the last step: "2s" gives n;n, "climb vine" gives "down" from the pairs
        // map, and "nw" gives its opposite se.
        assertEquals("n;n;down;se", SpeedwalkExpand.walk("1nw1climb vine2s", true, pairs, NONE).cmd);
        // The row for "l" turns "leap" into "climb", east becomes west, and "open gate" has no
        // reverse, so it is kept as written.
        assertEquals("climb;west;open gate", SpeedwalkExpand.walk("1open gate1east1leap", true, null, rows).cmd);
    }

    @Test
    public void eachStepNeedsACountOfOneTo99AndACommand() {
        // 99 is the highest count accepted: "1n99e" gives one n followed by 99 e's.
        assertEquals("n;" + "e;".repeat(98) + "e", SpeedwalkExpand.walk("1n99e", false, null, NONE).cmd);
        // A step with no leading count fails, and the error points at that step from index 0.
        SpeedwalkExpand.Result noCount = SpeedwalkExpand.walk("ne1s", false, null, NONE);
        assertFalse(noCount.ok);
        assertEquals("ne", noCount.errorBit);
        assertEquals(0, noCount.errorIndex);
        assertEquals("100e", SpeedwalkExpand.walk("1n100e", false, null, NONE).errorBit);
        assertEquals("0e", SpeedwalkExpand.walk("0e", false, null, NONE).errorBit);
        // A trailing count with no command fails, and for this input errorIndex is 3.
        assertEquals(3, SpeedwalkExpand.walk("1n 2", false, null, NONE).errorIndex);
    }

    @Test
    public void reverseKeepsTheFormAndKnowsNoneForOtherWords() {
        assertEquals("sw", MapDirections.suggestReverse("ne", NONE));
        // A full word gives a full word back, and "Up" yields lower-case "down".
        assertEquals("down", MapDirections.suggestReverse("Up", NONE));
        // A command that is not a direction has no reverse, so the result is null.
        assertNull(MapDirections.suggestReverse("open door", NONE));
    }
}
