package com.solsatix.blowtorch2.lib.button;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The button faces decoded from the chosen icon folder, kept by their named path. IconFolder
 * drops them when the folder or its files change; nothing in the library draws a face yet.
 */
public final class ButtonFaces {

    private static final Map<String, Bitmap> NAMED = new HashMap<String, Bitmap>();

    private ButtonFaces() {}

    /** Forgets every named face, so the next draw reads the folder again. */
    public static synchronized void forgetNamed() {
        NAMED.clear();
    }
}
