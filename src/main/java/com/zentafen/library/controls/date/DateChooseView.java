/*
 * Builds three equal-width wheels in a row and serves as their shared change listener. init sets
 * the year and month first, trims the day wheel to that month, then sets the day. Every later
 * scroll trims the day wheel again and reports the current year, month and day.
 */
package com.zentafen.library.controls.date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Month, day and year wheels. The listener hears each date the user scrolls to; months are 1-based.
 */
public class DateChooseView extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker yearPicker;
    private OnDateChangedListener listener;

    public DateChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        monthPicker = addPicker(1, 12);
        dayPicker = addPicker(1, 31);
        // Years run from 1900 up to the current year as of construction.
        yearPicker = addPicker(1900, Calendar.getInstance().get(Calendar.YEAR));
    }

    private NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void init(int year, int month, int day, OnDateChangedListener listener) {
        this.listener = listener;
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        fitDays();
        dayPicker.setValue(day);
    }

    /**
     * The day wheel ends at the chosen month's last day.
     */
    private void fitDays() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence the minus one. For example, month 2 in a leap year
        // gives a maximum of 29, so the day wheel ends at 29.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        fitDays();
        if (listener != null) {
            // The day is read after fitDays, so a day past the new month's end is reported
            // clamped. For example, day 31 with the month changed to 4 is reported as 30.
            listener.onDateChanged(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        }
    }

    public interface OnDateChangedListener {
        void onDateChanged(int year, int month, int day);
    }
}
