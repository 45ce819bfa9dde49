/*
 * Text watcher that copies each edit into the chip of a ChipTextInputComboView, passing the text
 * through ChipTextInputComboView.a first. Empty input, or input whose formatted form is empty,
 * shows the formatted "00" instead.
 */
package com.google.android.material.timepicker;

import android.text.Editable;
import android.text.TextUtils;

public final class a_2 extends o1.j_2 {
    public final ChipTextInputComboView a;

    public a_2(ChipTextInputComboView chipView) {
        this.a = chipView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            ChipTextInputComboView chipTextInputComboView = this.a;
            chipTextInputComboView.a.setText(ChipTextInputComboView.a(chipTextInputComboView, "00"));
        } else {
            ChipTextInputComboView chipTextInputComboView2 = this.a;
            String formatted = ChipTextInputComboView.a(chipTextInputComboView2, editable);
            // When the formatter returns empty text for non-empty input, the chip still falls back
            // to "00".
            if (TextUtils.isEmpty(formatted)) {
                formatted = ChipTextInputComboView.a(chipTextInputComboView2, "00");
            }
            chipTextInputComboView2.a.setText(formatted);
        }
    }
}
