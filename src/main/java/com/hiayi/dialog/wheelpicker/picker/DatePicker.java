package com.hiayi.dialog.wheelpicker.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

/** Year-month-day wheels (mode 0) or year-month wheels (mode 1); month and day are two digits. */
public class DatePicker extends WheelPicker {

    public interface OnDatePickListener {
    }

    public interface OnYearMonthDayPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnYearMonthPickListener extends OnDatePickListener {
        void onDatePicked(String year, String month);
    }

    private final int mode;
    private int startYear = 1970, endYear = 2050;
    private int year, month = 1, day = 1;
    private OnDatePickListener onDatePickListener;
    private android.widget.NumberPicker yearWheel, monthWheel, dayWheel;

    public DatePicker(Activity activity) {
        this(activity, 0);
    }

    public DatePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        onDatePickListener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        yearWheel = makeWheel(layout, "年");
        monthWheel = makeWheel(layout, "月");
        String[] years = new String[endYear - startYear + 1];
        for (int i = 0; i < years.length; i++) years[i] = String.valueOf(startYear + i);
        fill(yearWheel, years, year - startYear);
        fill(monthWheel, numbers(12), month - 1);
        if (mode == 0) {
            dayWheel = makeWheel(layout, "日");
            fill(dayWheel, numbers(daysOfMonth()), day - 1);
            android.widget.NumberPicker.OnValueChangeListener refillDays = new android.widget.NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                    fill(dayWheel, numbers(daysOfMonth()), dayWheel.getValue());
                }
            };
            yearWheel.setOnValueChangedListener(refillDays);
            monthWheel.setOnValueChangedListener(refillDays);
        }
        return layout;
    }

    private int daysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear + yearWheel.getValue(), monthWheel.getValue(), 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String[] numbers(int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) values[i] = String.format("%02d", i + 1);
        return values;
    }

    @Override
    protected void onSubmit() {
        String y = String.valueOf(startYear + yearWheel.getValue());
        String m = String.format("%02d", monthWheel.getValue() + 1);
        if (onDatePickListener instanceof OnYearMonthDayPickListener) {
            ((OnYearMonthDayPickListener) onDatePickListener).onDatePicked(y, m,
                    String.format("%02d", dayWheel.getValue() + 1));
        } else if (onDatePickListener instanceof OnYearMonthPickListener) {
            ((OnYearMonthPickListener) onDatePickListener).onDatePicked(y, m);
        }
    }
}
