package com.hiayi.dialog.wheelpicker.picker;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/** One wheel of texts, with an optional label after it. */
public class OptionPicker extends WheelPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    protected String[] options;
    private int selectedIndex;
    private int textSize;
    private String label;
    private OnOptionPickListener onOptionPickListener;
    private android.widget.NumberPicker wheel;

    public OptionPicker(Activity activity, String[] options) {
        super(activity);
        this.options = options;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Text size of the wheel in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        onOptionPickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        wheel = makeWheel(layout, label);
        if (textSize > 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
        }
        fill(wheel, options, selectedIndex);
        return layout;
    }

    @Override
    protected void onSubmit() {
        if (onOptionPickListener != null && options.length > 0) {
            onOptionPickListener.onOptionPicked(options[wheel.getValue()]);
        }
    }
}
