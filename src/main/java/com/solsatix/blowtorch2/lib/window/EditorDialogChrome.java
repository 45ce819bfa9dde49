/*
 * The window chrome the full-screen editor dialogs share: a theme without a title and a window
 * that fills the screen.
 */
package com.solsatix.blowtorch2.lib.window;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

public final class EditorDialogChrome {

    private EditorDialogChrome() {
    }

    public static int fullScreenTheme() {
        return android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    }

    public static void applyFullScreen(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
