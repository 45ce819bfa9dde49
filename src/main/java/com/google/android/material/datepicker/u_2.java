/*
 * RecyclerView adapter that pages through calendar months, one t_2 holder per month. The
 * constructor checks that the first month in constraints c is not after the current month and that
 * the current month is not after the last, precomputes a page height e, and turns on stable IDs.
 * Position p maps to the first month moved forward p months, which gives both the item id and the
 * title text, and the page count comes from c.g.
 */
package com.google.android.material.datepicker;

import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solsatix.blowtorch2.R;

import d.o0_2;

import java.util.Calendar;

import t0.d1_2;
import t0.g0_2;
import t0.p0_2;

public final class u_2 extends g0_2 {
    public final c_2 c;
    public final o0_2 d;
    public final int e;

    public u_2(ContextThemeWrapper contextWrapper, c_2 constraints, o0_2 dateSelector) {
        q_2 calendarMonth = constraints.a;
        q_2 calendarMonth2 = constraints.d;
        // Months compare by their Calendar field a; equal months pass, so first, current and last
        // may all be the same month.
        if (calendarMonth.a.compareTo(calendarMonth2.a) > 0) {
            throw new IllegalArgumentException("firstPage cannot be after currentPage");
        }
        if (calendarMonth2.a.compareTo(constraints.b.a) > 0) {
            throw new IllegalArgumentException("currentPage cannot be after lastPage");
        }
        int dimensionPixelSize = r_2.d;
        int dimensionPixelSize2 = m_2.e0;
        Resources resources = contextWrapper.getResources();
        // Page height is the day-cell height times r_2.d, plus one more day height when the
        // theme's windowFullscreen attribute is set; with a 48 px day and r_2.d of 6 that gives
        // 288, or 336 in fullscreen.
        this.e = (resources.getDimensionPixelSize(R.dimen.mtrl_calendar_day_height) * dimensionPixelSize) + (o_2.K(contextWrapper, android.R.attr.windowFullscreen) ? resources.getDimensionPixelSize(R.dimen.mtrl_calendar_day_height) : 0);
        this.c = constraints;
        this.d = dateSelector;
        // The stable-ID flag b may only change while no observer is registered; otherwise this
        // throws.
        if (this.a.a()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        this.b = true;
    }

    @Override
    public final int a() {
        return this.c.g;
    }

    @Override
    public final long b(int position) {
        // Field 2 is Calendar.MONTH: position 14 from a January start lands on March of the
        // following year, and that month's calendar time in millis becomes the stable ID.
        Calendar calendar = x_2.b(this.c.a.a);
        calendar.add(2, position);
        return new q_2(calendar).a.getTimeInMillis();
    }

    @Override
    public final void c(d1_2 holder, int position) {
        t_2 holder2 = (t_2) holder;
        c_2 constraints = this.c;
        Calendar calendar = x_2.b(constraints.a.a);
        calendar.add(2, position);
        q_2 calendarMonth = new q_2(calendar);
        holder2.t.setText(calendarMonth.c());
        MaterialCalendarGridView materialCalendarGridView = (MaterialCalendarGridView) holder2.u.findViewById(R.id.month_grid);
        if (materialCalendarGridView.a() == null || !calendarMonth.equals(materialCalendarGridView.a().a)) {
            new r_2(calendarMonth, constraints);
            throw null;
        } else {
            materialCalendarGridView.invalidate();
            materialCalendarGridView.a().getClass();
            throw null;
        }
    }

    @Override
    public final d1_2 d(RecyclerView recyclerView) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.mtrl_calendar_month_labeled, recyclerView, false);
        // Fullscreen pages get the fixed height e with match-parent width (-1) and a visible
        // title; otherwise the title is hidden and the inflated layout params are kept.
        if (o_2.K(recyclerView.getContext(), android.R.attr.windowFullscreen)) {
            linearLayout.setLayoutParams(new p0_2(-1, this.e));
            return new t_2(linearLayout, true);
        }
        return new t_2(linearLayout, false);
    }
}
