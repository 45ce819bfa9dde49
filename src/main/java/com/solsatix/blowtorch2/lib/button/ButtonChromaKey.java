package com.solsatix.blowtorch2.lib.button;

import android.graphics.Color;

/**
 * Chroma-key used to make a custom picture button transparent: every pixel that is essentially
 * pure magenta (255,0,255) becomes fully transparent.
 */
public final class ButtonChromaKey {

    private ButtonChromaKey() {
    }

    /** Tolerance: a pixel is "magenta" when R and B are near max and G is near zero. */
    private static final int HIGH = 240;
    private static final int LOW = 16;

    /** True when an ARGB colour is (near) magenta and so should be treated as transparent. */
    public static boolean isMagenta(int argb) {
        // ">>" binds tighter than "&", so each line masks out one 8-bit channel.
        int r = argb >> 16 & 0xff;
        int g = argb >> 8 & 0xff;
        int b = argb & 0xff;
        // Example: 0xFFF010F0 gives r=240, g=16, b=240, which counts as magenta. 0xFFEF00FF has
        // r=239 and does not.
        return r >= HIGH && g <= LOW && b >= HIGH;
    }

    /**
     * Make every near-magenta pixel of {@code pixels} fully transparent, in place. The alpha
     * channel is not considered. No-op for null.
     */
    public static void keyInto(int[] pixels) {
        if (pixels == null) {
            return;
        }
        for (int i = 0; i < pixels.length; i++) {
            if (isMagenta(pixels[i])) {
                // Fully transparent black, whatever alpha the pixel had before.
                pixels[i] = Color.TRANSPARENT;
            }
        }
    }
}
