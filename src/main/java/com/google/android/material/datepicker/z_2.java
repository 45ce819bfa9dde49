/*
 * RecyclerView adapter listing one year per row for the year selector of m_2. The item count is
 * c.U.f, and position p shows the year c.U.a.c + p, formatted in the default locale, with a
 * content description that singles out the current year.
 */
package com.google.android.material.datepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsatix.blowtorch2.R;

import java.util.Locale;

import t0.d1_2;
import t0.g0_2;

public final class z_2 extends g0_2 {
    public final m_2 c;

    public z_2(m_2 calendar) {
        this.c = calendar;
    }

    @Override
    public final int a() {
        return this.c.U.f;
    }

    @Override
    public final void c(d1_2 holder, int position) {
        y_2 holder2 = (y_2) holder;
        // Position 0 is the first year of the range in c.U; position 3 shows the year three after
        // it.
        int year = this.c.U.a.c + position;
        TextView textView = holder2.t;
        textView.setText(String.format(Locale.getDefault(), "%d", Integer.valueOf(year)));
        Context context = textView.getContext();
        // Field 1 is Calendar.YEAR, read from x_2.c(), so the current-year description and the
        // style choice follow that calendar's year.
        int currentYear = x_2.c().get(1);
        textView.setContentDescription(currentYear == year ? String.format(context.getString(R.string.mtrl_picker_navigate_to_current_year_description), Integer.valueOf(year)) : String.format(context.getString(R.string.mtrl_picker_navigate_to_year_description), Integer.valueOf(year)));
        d_2 yearStyles = this.c.X;
        androidx.appcompat.widget.s_2 yearStyle = x_2.c().get(1) == year ? yearStyles.b : yearStyles.a;
        throw null;
    }

    @Override
    public final d1_2 d(RecyclerView recyclerView) {
        TextView textView = (TextView) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.mtrl_calendar_year, recyclerView, false);
        return new y_2(textView);
    }
}
