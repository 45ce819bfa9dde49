/*
 * Abstract ConstraintLayout base for a round clock face. The constructor inflates
 * material_radial_view_group into itself, sets a shape drawable r with all four corners rounded at
 * 0.5 as the background, and reads a dimension attribute into q. Whenever a child is added or
 * removed, runnable p is posted to the view's handler after dropping any copy still waiting, so
 * several changes before it runs trigger it once. Subclasses implement g, which runs once
 * inflation is finished.
 */
package com.google.android.material.timepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solsatix.blowtorch2.R;

import d0.a1_2;
import d0.k0_2;
import d0.l0_2;

import java.util.WeakHashMap;

public abstract class f_2 extends ConstraintLayout {
    public final t1.g_2 r;
    public final e_2 p;
    public int q;

    public f_2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.materialClockStyle);
        LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);

        this.r = new t1.g_2();
        t1.h_2 roundedCornerTreatment = new t1.h_2(0.5F);
        t1.j_2 shapeAppearanceModelBuilder = this.r.a.a.e();
        shapeAppearanceModelBuilder.e = roundedCornerTreatment;
        shapeAppearanceModelBuilder.f = roundedCornerTreatment;
        shapeAppearanceModelBuilder.g = roundedCornerTreatment;
        shapeAppearanceModelBuilder.h = roundedCornerTreatment;
        this.r.setShapeAppearanceModel(shapeAppearanceModelBuilder.a());
        // -1 is opaque white; setBackgroundColor later recolors this same drawable instead of
        // replacing the background.
        this.r.k(ColorStateList.valueOf(-1));
        WeakHashMap weakHashMap = a1_2.a;
        k0_2.q(this, this.r);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, b1.a_2.t, R.attr.materialClockStyle, 0);
        // Index 0 of the styleable b1.a_2.t, or 0 when the attribute is not set.
        this.q = typedArray.getDimensionPixelSize(0, 0);
        // p is created after the inflate above has already called addView; getHandler is null
        // while the view is detached, so those early calls never post p before it exists.
        this.p = new e_2(this);
        typedArray.recycle();
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child.getId() == View.NO_ID) {
            WeakHashMap weakHashMap2 = a1_2.a;
            child.setId(l0_2.a());
        }
        Handler handler2 = getHandler();
        if (handler2 != null) {
            handler2.removeCallbacks(this.p);
            handler2.post(this.p);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        g();
    }

    @Override
    public final void onViewRemoved(View child) {
        super.onViewRemoved(child);
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(this.p);
            handler.post(this.p);
        }
    }

    @Override
    public final void setBackgroundColor(int color) {
        this.r.k(ColorStateList.valueOf(color));
    }

    public abstract void g();
}
