package com.solsatix.blowtorch2.lib.util;

import android.util.Log;

/** Writes the library's caught failures to the platform log under one tag. */
public final class BlowTorchLogger {

    private static final String TAG = "BlowTorch";

    private BlowTorchLogger() {}

    /** A failure that cost the user something: logged as an error with its stack. */
    public static void logThrowable(String where, Throwable e) {
        Log.e(TAG, where, e);
    }

    /** A failure that was worked around: logged as a warning. */
    public static void logMinor(String what, Throwable e) {
        Log.w(TAG, what, e);
    }
}
