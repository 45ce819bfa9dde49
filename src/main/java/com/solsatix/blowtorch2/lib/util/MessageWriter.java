/*
 * Builds the client's own notices for the window: plain text in white, a highlighted value, and
 * the send of the finished text through the connection.
 */
package com.solsatix.blowtorch2.lib.util;

import com.solsatix.blowtorch2.lib.service.Colorizer;
import com.solsatix.blowtorch2.lib.service.Connection;

public final class MessageWriter {

    private MessageWriter() {
    }

    /** Appends {@code text} to {@code builder} and sends the whole notice to the window. */
    public static void send(StringBuilder builder, String text, Connection connection) {
        builder.append(text);
        connection.sendDataToWindow(builder.toString());
    }

    /** Appends {@code text} in white. */
    public static void append(StringBuilder builder, String text) {
        builder.append(Colorizer.getWhiteColor()).append(text);
    }

    /** Appends the highlighted {@code value}, then {@code tail} in white, and sends the notice. */
    public static void appendAndSend(StringBuilder builder, String value, String tail, Connection connection) {
        builder.append(Colorizer.getHighlightColor()).append(value);
        append(builder, tail);
        connection.sendDataToWindow(builder.toString());
    }
}
