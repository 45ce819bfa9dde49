/*
 * Reads a colour resource on every Android version the library runs on.
 */
package compat;

import android.content.Context;
import android.os.Build;

public final class ContextColors {

    private ContextColors() {
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        return Build.VERSION.SDK_INT >= 23 ? context.getColor(id) : context.getResources().getColor(id);
    }
}
