/*
 * Static helpers turn an outgoing command into what is sent and what is echoed locally. `apply`
 * encodes the command, runs the bytes through the filters, decodes the result and pairs it with
 * the echo in a `Batch`. On a flush, `flushEcho` chooses the command, the new echo and which
 * `EchoPiece`s to keep, and `paint` turns that `FlushEcho` into painted text or parks every kept
 * piece. Parked pieces always survive the next `flushEcho`, so text held back by one flush returns
 * in the next. No state is shared between calls.
 */
package com.solsatix.blowtorch2.lib.service;

import com.solsatix.blowtorch2.lib.util.TextCuts;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Outbound translation and local-echo bookkeeping for sent commands.
 */
public final class OutboundHook {

    /**
     * Result of running an outbound command through the translation filters:
     * the command to send and the text to echo locally.
     */
    public static final class Batch {
        /** Command text to send. */
        public final String command;
        /** Text to echo locally. */
        public final String echo;

        public Batch(String command, String echo) {
            this.command = command;
            this.echo = echo;
        }
    }

    private OutboundHook() {
    }

    /**
     * Encodes {@code batch} with {@code charset}, runs it through {@link InboundTextHook#apply}
     * and decodes the result. When the filters leave the bytes unchanged, the input is returned
     * as is; when they produce nothing, both command and echo are empty. A non-empty
     * {@code defaultEcho} is replaced by the translated text.
     */
    public static Batch apply(String batch, String defaultEcho, List<InboundTextHook.Filter> filters, String charset) throws UnsupportedEncodingException {
        // A null charset, or a null or empty batch, skips encoding, so the command comes back
        // exactly as given, null included.
        if (batch == null || batch.length() == 0 || charset == null) {
            return new Batch(batch, defaultEcho);
        }
        // An unknown charset name makes `getBytes` throw `UnsupportedEncodingException`, which
        // propagates to the caller.
        byte[] in = batch.getBytes(charset);
        byte[] out = InboundTextHook.apply(in, filters);
        // The identity test is the cheap case, and `Arrays.equals` catches filters that return a
        // new array with the same bytes. Either way the original string is returned, with no round
        // trip through the charset.
        if (out == in || Arrays.equals(out, in)) {
            return new Batch(batch, defaultEcho);
        }
        if (out.length == 0) {
            // Translated to nothing: neither send nor echo anything.
            return new Batch("", "");
        }
        String converted = new String(out, charset);
        // An empty or null default echo stays that way, so a silent command stays silent after
        // translation: a `defaultEcho` of "" and translated "north" give `Batch("north", "")`.
        if (defaultEcho == null || defaultEcho.length() == 0) {
            return new Batch(converted, defaultEcho);
        }
        return new Batch(converted, converted);
    }

    /**
     * Formats an echo string: strips one trailing «;» and appends {@code suffix} unless the
     * text already ends with it. Returns an empty string for null or empty input.
     */
    public static String formatEcho(String echo, String suffix) {
        if (echo == null || echo.length() == 0) {
            return "";
        }
        String result = echo;
        if (result.endsWith(";")) {
            result = TextCuts.dropEnds(result, 1, 0);
        }
        // The suffix test runs on the text left after the semicolon step: "look" with suffix "\n"
        // becomes "look\n", while "look\n" is left as is.
        if (suffix != null && suffix.length() > 0 && !result.endsWith(suffix)) {
            result = result.concat(suffix);
        }
        return result;
    }

    /**
     * True only when both flags are set.
     */
    public static boolean include(boolean pass, boolean goOut) {
        return pass && goOut;
    }

    /**
     * Decides what to echo when a batch is flushed. If {@code batch} equals {@code prev}, the
     * kept pieces are carried over unchanged and nothing is echoed now. Otherwise only pieces
     * that are parked or not yet sent are kept, and the result is marked as replaced.
     */
    public static FlushEcho flushEcho(String prev, String batch, String defaultEcho, List<EchoPiece> kept) {
        // When the batch repeats the previous one, the command stays `prev` and nothing echoes
        // now. The kept pieces are copied without nulls, and `replaced` is false, so `paint` will
        // park them all.
        if (batch != null && batch.equals(prev)) {
            return new FlushEcho(prev, "", copy(kept), false);
        }
        List<EchoPiece> keep = new ArrayList<>();
        if (kept != null) {
            for (int i = 0; i < kept.size(); i++) {
                EchoPiece piece = kept.get(i);
                // Pieces that were sent and are not parked are dropped, while parked pieces stay
                // whether sent or not. For example [A sent, B unsent, C sent and parked] keeps [B,
                // C]. The same objects are kept, not copies.
                if (piece != null && (piece.parked || !piece.sent)) {
                    keep.add(piece);
                }
            }
        }
        // Nulls become "" only on this replaced path, so a replaced `FlushEcho` never holds a null
        // command or echo.
        if (batch == null) {
            batch = "";
        }
        if (defaultEcho == null) {
            defaultEcho = "";
        }
        return new FlushEcho(batch, defaultEcho, keep, true);
    }

    /**
     * Echo text for the remainder of a send. Returns {@code echo} when {@code why} equals
     * {@code body}; otherwise {@code pending} followed by {@code chatMode}.
     */
    public static String echoAfterRemainder(String echo, String body, String why, String chatMode, String pending) {
        // When `why` matches `body`, `echo` is returned untouched and may be null. Every other
        // path returns a non-null string.
        if (why != null && why.equals(body)) {
            return echo;
        }
        String rest = chatMode == null ? "" : chatMode;
        if (pending == null || pending.length() == 0) {
            return rest;
        }
        // With pending "go " and chatMode "say" the result is "go say". With no pending text the
        // result is chatMode, or "" when that is null.
        return rest.length() == 0 ? pending : pending.concat(rest);
    }

    /**
     * Turns a {@link FlushEcho} into what to paint. When the echo was replaced and there is a
     * fresh echo, the formatted kept text is painted in front of it; otherwise nothing is
     * painted and all kept pieces are parked for later.
     */
    public static FlushPaint paint(FlushEcho last, String remaining) {
        // A null flush paints nothing and leaves no pieces.
        if (last == null) {
            return new FlushPaint("", new ArrayList<>());
        }
        String fresh = last.echoNow == null ? "" : last.echoNow;
        // Both conditions are needed: a replaced flush with an empty fresh echo falls through to
        // parking, the same as a repeated batch.
        if (last.replaced && fresh.length() > 0) {
            // All kept pieces are joined here, parked or not, with `remaining` as the suffix. Kept
            // texts "n" and "e", remaining "\n" and fresh "look" give "ne\nlook". If the kept text
            // is empty, `formatEcho` returns "" and only the fresh echo is painted.
            String tail = formatEcho(concat(last.kept), remaining);
            String painted = tail.length() == 0 ? fresh : tail.concat(fresh);
            return new FlushPaint(painted, new ArrayList<>());
        }
        // Parking means the next `flushEcho` keeps these pieces even if they were already sent.
        return new FlushPaint("", parkAll(last.kept));
    }

    /**
     * Returns copies of all non-null pieces, each marked {@link EchoPiece#parked}.
     */
    public static List<EchoPiece> parkAll(List<EchoPiece> pieces) {
        List<EchoPiece> out = new ArrayList<>();
        if (pieces == null) {
            return out;
        }
        for (int i = 0; i < pieces.size(); i++) {
            EchoPiece piece = pieces.get(i);
            if (piece != null) {
                // The fields are final, so a new piece is built. The input list and its pieces are
                // left unchanged.
                out.add(new EchoPiece(piece.text, piece.sent, true));
            }
        }
        return out;
    }

    /**
     * Joins the texts of pieces whose {@link EchoPiece#parked} equals {@code parked}; empty
     * input gives the empty string.
     */
    public static String pieceText(List<EchoPiece> pieces, boolean parked) {
        if (pieces == null || pieces.isEmpty()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pieces.size(); i++) {
            EchoPiece piece = pieces.get(i);
            // Pieces with null text are skipped, so they add nothing and cannot cause an error.
            if (piece != null && piece.parked == parked && piece.text != null) {
                b.append(piece.text);
            }
        }
        return b.toString();
    }

    /**
     * Joins the texts of pieces that were sent and are not parked; empty input gives the
     * empty string.
     */
    public static String sentEcho(List<EchoPiece> pieces) {
        if (pieces == null || pieces.isEmpty()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pieces.size(); i++) {
            EchoPiece piece = pieces.get(i);
            // Both unsent and parked pieces are excluded.
            if (piece != null && piece.sent && !piece.parked && piece.text != null) {
                b.append(piece.text);
            }
        }
        return b.toString();
    }

    /**
     * Joins the texts of all non-null pieces.
     */
    private static String concat(List<EchoPiece> pieces) {
        if (pieces == null || pieces.isEmpty()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pieces.size(); i++) {
            EchoPiece piece = pieces.get(i);
            if (piece != null && piece.text != null) {
                b.append(piece.text);
            }
        }
        return b.toString();
    }

    /**
     * Returns a new list with the non-null pieces of {@code pieces}.
     */
    private static List<EchoPiece> copy(List<EchoPiece> pieces) {
        List<EchoPiece> out = new ArrayList<>();
        if (pieces == null) {
            return out;
        }
        for (int i = 0; i < pieces.size(); i++) {
            EchoPiece piece = pieces.get(i);
            // Only the list is new; the pieces are the same references.
            if (piece != null) {
                out.add(piece);
            }
        }
        return out;
    }

    /**
     * Result of {@link #flushEcho}: the command, the echo to show now, the pieces kept for
     * later and whether the echo was replaced.
     */
    public static final class FlushEcho {
        /**
         * On a repeated batch this is `prev`; otherwise it is the batch, or "" when the batch was
         * null.
         */
        public final String command;
        /** Echo to show now; only meaningful when {@link #replaced}. */
        public final String echoNow;
        /**
         * Always a list built by this class, never the caller's own list.
         */
        public final List<EchoPiece> kept;
        /**
         * False only when the batch equals the previous one. `paint` then parks instead of
         * painting.
         */
        public final boolean replaced;

        public FlushEcho(String command, String echoNow, List<EchoPiece> kept, boolean replaced) {
            this.command = command;
            this.echoNow = echoNow;
            this.kept = kept;
            this.replaced = replaced;
        }
    }

    /**
     * Result of {@link #paint}: the text to echo now and the pieces still not shown.
     */
    public static final class FlushPaint {
        public final String echoNow;
        /** Pieces still not shown, marked parked. */
        public final List<EchoPiece> stillUnshown;

        public FlushPaint(String echoNow, List<EchoPiece> stillUnshown) {
            this.echoNow = echoNow;
            this.stillUnshown = stillUnshown;
        }
    }

    /**
     * A piece of echo text, with whether it was sent and whether it is parked.
     */
    public static final class EchoPiece {
        public final String text;
        public final boolean sent;
        /** Whether the piece is held back from painting. */
        public final boolean parked;

        /**
         * Creates a piece that is not parked.
         */
        public EchoPiece(String text, boolean sent) {
            this(text, sent, false);
        }

        public EchoPiece(String text, boolean sent, boolean parked) {
            this.text = text;
            this.sent = sent;
            this.parked = parked;
        }
    }
}
