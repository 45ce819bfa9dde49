/*
 * View holder for one month page: it finds the month title and the MaterialCalendarGridView in the
 * given layout, tags the title as an accessibility heading, and hides the title when showTitle is
 * false.
 */
package com.google.android.material.datepicker;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatix.blowtorch2.R;

import d0.a1_2;
import d0.g0_2;

import java.util.WeakHashMap;

import t0.d1_2;

public final class t_2 extends d1_2 {
    public final TextView t;
    public final MaterialCalendarGridView u;

    public t_2(LinearLayout linearLayout, boolean showTitle) {
        super(linearLayout);
        this.t = (TextView) linearLayout.findViewById(R.id.month_title);
        WeakHashMap weakHashMap = a1_2.a;
        new g0_2(R.id.tag_accessibility_heading, 3).b(this.t, Boolean.TRUE);
        this.u = (MaterialCalendarGridView) linearLayout.findViewById(R.id.month_grid);
        if (!showTitle) {
            // 8 is View.GONE, so the hidden title takes no space in the layout.
            this.t.setVisibility(8);
        }
    }
}
