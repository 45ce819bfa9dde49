/*
 * Defines three integer echo modes (0, 1 and 2) for sent commands. `mode` maps any other value to
 * `INHERIT`, `policy` converts a mode to an `AliasLocalEcho`, and `shown` lets an explicit
 * `AliasLocalEcho` value override the mode.
 */
package com.solsatix.blowtorch2.lib.service;

import com.solsatix.blowtorch2.lib.alias.AliasLocalEcho;

/**
 * Integer echo modes for sent commands and their mapping to {@link AliasLocalEcho}.
 */
public final class SendEcho {

    public static final int INHERIT = 0;
    public static final int HIDE = 1;
    public static final int SHOW = 2;

    private SendEcho() {
    }

    /** {@code true} if the mode hides the line. */
    public static boolean hideLine(int echo) {
        // The raw value is compared directly; since only `HIDE` matches, unknown values already
        // count as not hidden.
        return echo == HIDE;
    }

    /** Normalizes a mode; any value other than {@link #HIDE} or {@link #SHOW} is {@link #INHERIT}. */
    public static int mode(int echo) {
        switch (echo) {
            case HIDE:
            case SHOW:
                return echo;
            default:
                return INHERIT;
        }
    }

    /** Maps {@link #SHOW} to FORCE_ON, {@link #HIDE} to FORCE_OFF and anything else to INHERIT. */
    public static AliasLocalEcho policy(int echo) {
        // Unknown values fall through to `INHERIT`, which matches how `mode` normalizes them.
        if (echo == SHOW) return AliasLocalEcho.FORCE_ON;
        if (echo == HIDE) return AliasLocalEcho.FORCE_OFF;
        return AliasLocalEcho.INHERIT;
    }

    /** An explicit {@code metadata} value wins; otherwise the mode decides. */
    public static AliasLocalEcho shown(AliasLocalEcho metadata, int echo) {
        // Both null and `INHERIT` metadata defer to the mode, so `shown(null, 2)` gives
        // `FORCE_ON`.
        if (metadata != null && metadata != AliasLocalEcho.INHERIT) {
            return metadata;
        }
        return policy(echo);
    }
}
