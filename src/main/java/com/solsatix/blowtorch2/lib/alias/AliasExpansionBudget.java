/*
 * Counts alias rewrites for one input line and tracks nesting with a stack of per-level counters.
 * Each rewrite calls spend, which fails once the total exceeds maxRewrites or the stack is
 * maxDepth levels deep; children pushes a level holding the commands a rewrite produced, and take
 * draws the next command from the innermost level that still has one, popping empty levels first.
 */
package com.solsatix.blowtorch2.lib.alias;

import java.util.ArrayDeque;

/**
 * Limits how often one input line may be rewritten by aliases, in total and in nesting
 * depth, so that an alias that sends its own trigger again after a semicolon cannot expand
 * without end.
 */
public final class AliasExpansionBudget {

    public static final int DEFAULT_MAX_REWRITES = 1000;
    public static final int DEFAULT_MAX_DEPTH = 20;

    private final int maxRewrites;
    private final int maxDepth;

    private int used; // rewrites spent so far
    private final ArrayDeque<int[]> pending = new ArrayDeque<int[]>(); // one entry per nesting level, holding how many
                                                                // commands of that level are still to be taken

    /** Uses the default limits. */
    public AliasExpansionBudget() {
        this(DEFAULT_MAX_REWRITES, DEFAULT_MAX_DEPTH);
    }

    /**
     * Limits on the total number of rewrites and on the nesting depth.
     */
    public AliasExpansionBudget(int maxRewrites, int maxDepth) {
        this.maxRewrites = maxRewrites;
        this.maxDepth = maxDepth;
    }

    /** Counts one rewrite; false once either limit is passed. */
    public boolean spend() {
        ++used;
        // With the default 1000, the 1000th call still returns true and the 1001st false; used
        // keeps counting after that.
        return used <= maxRewrites
                && pending.size() < maxDepth;
    }

    /** Opens a new nesting level holding the number of commands a rewrite has just produced. */
    public void children(int count) {
        pending.push(new int[] {count});
    }

    /**
     * The message shown when the line is stopped.
     */
    public String limitMessage() {
        return "aliases kept rewriting this line (limit " + maxDepth
                + " levels deep, " + maxRewrites + " in total); an alias probably sends its own"
                + " trigger again after a semicolon. Nothing from this line was sent";
    }

    /**
     * Takes one command from the innermost level that still has some, dropping used-up levels.
     *
     * @return the nesting depth the command sits at
     */
    public int take() {
        while (!pending.isEmpty() && pending.peek()[0] == 0)
            pending.pop();
        // After children(2), take returns 1 twice, then the emptied level is popped and take
        // returns 0; a level pushed with 0 is dropped on the next take.
        int nested = pending.size();
        if (nested > 0)
            pending.peek()[0] -= 1;
        return nested;
    }
}
