/*
 * Checks that TimerCreate.rejection returns only the first failing check's message, in a fixed
 * order, or null when every check passes, and that wholeSeconds turns a number into the seconds
 * value it takes.
 */
package com.solsatix.blowtorch2.lib.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;

public class TimerCreateTest {

    @Test
    public void rejectionReportsTheFirstProblemInOrder() {
        assertEquals("name is empty", TimerCreate.rejection("", null, null, null));
        // The seconds check fails here before the empty function name is reached.
        assertEquals("seconds must be a whole number", TimerCreate.rejection("t", TimerCreate.wholeSeconds(2.5), "", null));
        // A null function name is not checked for emptiness, so zero seconds is the first problem
        // found.
        assertEquals("duration must be more than zero seconds", TimerCreate.rejection("t", 0, null, null));
        assertEquals("function name is empty", TimerCreate.rejection("t", 3, "", null));
        assertEquals("\"t\" exists already", TimerCreate.rejection("t", 3, "go",
                Collections.singletonMap("t", TimerCreate.create("t", 3, "go"))));
        assertNull(TimerCreate.rejection("t", TimerCreate.wholeSeconds(3.0), null, null));
        // 3e9 lies above the largest int, and wholeSeconds gives null for it.
        assertNull(TimerCreate.wholeSeconds(3e9));
    }
}
