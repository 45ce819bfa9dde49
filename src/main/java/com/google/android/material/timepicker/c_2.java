/*
 * Accessibility delegate for the number labels of a ClockFaceView. It describes each label by its
 * material_value_index tag, orders screen-reader traversal by that index, and marks the label
 * clickable. A click action is turned into a synthetic touch down and up at the label's center,
 * fed to the clock face's handler s, so an accessibility tap picks a value the same way a finger
 * does.
 */
package com.google.android.material.timepicker;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.solsatix.blowtorch2.R;

import e0.m_2;
import e0.n_2;

public final class c_2 extends d0.c_2 {
    public final ClockFaceView d;

    public c_2(ClockFaceView clockFaceView) {
        this.d = clockFaceView;
    }

    @Override
    public final void d(View host, n_2 info) {
        View.AccessibilityDelegate delegate = this.a;
        AccessibilityNodeInfo info2 = info.a;
        delegate.onInitializeAccessibilityNodeInfo(host, info2);
        ClockFaceView clockFaceView = this.d;
        // The tag must hold an Integer; label 0 has no predecessor, and every other label is read
        // after the label at index - 1 in clockFaceView.w.
        int intValue = ((Integer) host.getTag(R.id.material_value_index)).intValue();
        if (intValue > 0) {
            info2.setTraversalAfter((View) clockFaceView.w.get(intValue - 1));
        }
        info.h(m_2.a(0, 1, intValue, 1, host.isSelected()));
        info2.setClickable(true);
        info.b(e0.h_2.e);
    }

    @Override
    public final boolean g(View host, int action, Bundle args) {
        // 16 is AccessibilityNodeInfo.ACTION_CLICK; other actions go to the default handling.
        if (action == 16) {
            long uptimeMillis = SystemClock.uptimeMillis();
            ClockFaceView clockFaceView = this.d;
            // The shared rect t is reused as scratch space for the label's bounds in its parent's
            // coordinates.
            host.getHitRect(clockFaceView.t);
            float centerX = clockFaceView.t.centerX();
            float centerY = clockFaceView.t.centerY();
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP, both stamped with the same uptime and
            // point, making a zero-length tap.
            clockFaceView.s.onTouchEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis, 0, centerX, centerY, 0));
            clockFaceView.s.onTouchEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis, 1, centerX, centerY, 0));
            return true;
        }
        return super.g(host, action, args);
    }
}
