/*
 * Whether the command an alias sends is echoed in the window: FORCE_ON and FORCE_OFF override the
 * echo the send would have had, INHERIT keeps it. fromAttribute reads a saved localEcho attribute.
 */
package com.solsatix.blowtorch2.lib.alias;

public enum AliasLocalEcho {
    INHERIT, FORCE_ON, FORCE_OFF;

    /** "on" or "true" forces the echo on, "off" or "false" forces it off; anything else inherits. */
    public static AliasLocalEcho fromAttribute(String value) {
        if ("on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value))
            return FORCE_ON;
        if ("off".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
            return FORCE_OFF;
        return INHERIT;
    }
}
