/*
 * The byte filters that text passes on its way between the socket and the window. Each filter
 * gets the bytes the previous one returned; a filter that returns null drops the text.
 */
package com.solsatix.blowtorch2.lib.service;

import java.util.List;

public final class InboundTextHook {

    /** One step of translation over raw bytes. */
    public interface Filter {
        byte[] filter(byte[] data);
    }

    private InboundTextHook() {
    }

    /** Runs {@code data} through {@code filters} in order; no filters give {@code data} itself. */
    public static byte[] apply(byte[] data, List<Filter> filters) {
        if (filters == null) {
            return data;
        }
        byte[] out = data;
        for (Filter filter : filters) {
            out = filter.filter(out);
            if (out == null) {
                return new byte[0];
            }
        }
        return out;
    }
}
