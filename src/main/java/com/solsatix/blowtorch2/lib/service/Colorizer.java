/*
 * ANSI colour escapes for the client's own notices, and the palette that turns an SGR colour code
 * into an RGB value: the eight ANSI colours in normal and bold brightness, and the xterm 256-colour
 * table (16 system colours, a 6x6x6 cube, 24 greys).
 */
package com.solsatix.blowtorch2.lib.service;

public final class Colorizer {

    private static final String ESC = "\u001b[";

    private static final int[] NORMAL = {
            0x000000, 0xbb0000, 0x00bb00, 0xbbbb00, 0x0000ee, 0xbb00bb, 0x00bbbb, 0xbbbbbb };
    private static final int[] BRIGHT = {
            0x555555, 0xff5555, 0x55ff55, 0xffff55, 0x5555ff, 0xff55ff, 0x55ffff, 0xffffff };

    private Colorizer() {
    }

    public static String getWhiteColor() {
        return ESC + "1;37m";
    }

    public static String getHighlightColor() {
        return ESC + "1;33m";
    }

    public static String getErrorColor() {
        return ESC + "1;31m";
    }

    public static String getResetColor() {
        return ESC + "0m";
    }

    /**
     * RGB of a foreground code: 30-37 (90-97 bright) picked by {@code bold}, or with
     * {@code xterm256} an index 0-255 of the xterm table. Unknown codes give the default grey.
     */
    public static int getColorValue(Integer bold, Integer code, boolean xterm256) {
        int c = code == null ? 37 : code;
        boolean bright = bold != null && bold != 0;
        if (xterm256) {
            if (c < 0 || c > 255) return NORMAL[7];
            if (c < 8) return NORMAL[c];
            if (c < 16) return BRIGHT[c - 8];
            if (c < 232) {
                int i = c - 16;
                return (level(i / 36) << 16) | (level(i / 6 % 6) << 8) | level(i % 6);
            }
            int grey = 8 + (c - 232) * 10;
            return (grey << 16) | (grey << 8) | grey;
        }
        if (c >= 30 && c <= 37) return (bright ? BRIGHT : NORMAL)[c - 30];
        if (c >= 90 && c <= 97) return BRIGHT[c - 90];
        return bright ? BRIGHT[7] : NORMAL[7];
    }

    private static int level(int step) {
        return step == 0 ? 0 : 55 + step * 40;
    }
}
