package com.hiayi.dialog.wheelpicker.picker;

import android.app.Activity;

/** A wheel of numbers from a range; the listener gets the number as text. */
public class NumberPicker extends OptionPicker {

    public NumberPicker(Activity activity) {
        super(activity, new String[0]);
    }

    /** Items shown above and below the selection; the platform wheel always shows one. */
    public void setOffset(int offset) {
    }

    public void setRange(int start, int end, int step) {
        options = new String[(end - start) / step + 1];
        for (int i = 0; i < options.length; i++) {
            options[i] = String.valueOf(start + i * step);
        }
    }

    public void setSelectedItem(int value) {
        setSelectedIndex(java.util.Arrays.asList(options).indexOf(String.valueOf(value)));
    }
}
