/*
 * Decides whether input must restart by comparing previous and new type, options and two flags,
 * with an optional mask.
 */
package com.solsatix.blowtorch2.lib.window;

import android.text.InputType;

/**
 * Pure logic deciding whether the input bar's input must restart.
 */
public final class InputBarRestart {

    private InputBarRestart() {}

    /**
     * Whether input must restart: true with {@code force} or when any paired value changed.
     * With {@code ignoreMultiLine} the multi-line flag (0x20000) is left out of the type compare.
     */
    public static boolean needed(int prevType, int type, int prevOptions, int options,
                                 boolean prevFlagA, boolean flagA, boolean prevFlagB, boolean flagB,
                                 boolean force, boolean ignoreMultiLine) {
        // Example: prevType 0x20001 and type 0x00001 differ only in bit 0x20000, so with this mask
        // they compare equal and give no restart on their own.
        if (ignoreMultiLine) {
            prevType &= ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            type &= ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        return force || prevFlagA != flagA || prevFlagB != flagB || prevType != type
                || prevOptions != options;
    }
}
