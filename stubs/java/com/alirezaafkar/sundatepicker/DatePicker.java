// Stand-in for the SunDatePicker library, which no registry serves: a dialog where the user picks a
// Solar Hijri (Jalali) date, today by default, built in code from three NumberPickers. Dates are
// converted with the arithmetic 33-year rule of leap years.
package com.alirezaafkar.sundatepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alirezaafkar.sundatepicker.interfaces.DateSetListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DatePicker extends DialogFragment {

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    // 1 Farvardin 1400 was 21 March 2021, day 18707 since 1 January 1970.
    private static final int KNOWN_YEAR = 1400;
    private static final long KNOWN_NEW_YEAR_DAY = 18707;

    private int id;
    private DateSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] today = toJalali(epochDay(Calendar.getInstance()));
        NumberPicker year = new NumberPicker(requireContext());
        year.setMinValue(today[0] - 100);
        year.setMaxValue(today[0] + 100);
        year.setValue(today[0]);
        NumberPicker month = new NumberPicker(requireContext());
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(MONTHS);
        month.setValue(today[1]);
        NumberPicker day = new NumberPicker(requireContext());
        day.setMinValue(1);
        day.setMaxValue(monthLength(today[0], today[1]));
        day.setValue(today[2]);
        NumberPicker.OnValueChangeListener fitDays = (picker, oldValue, newValue) ->
                day.setMaxValue(monthLength(year.getValue(), month.getValue()));
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);

        LinearLayout pickers = new LinearLayout(requireContext());
        pickers.addView(year);
        pickers.addView(month);
        pickers.addView(day);
        return new AlertDialog.Builder(requireContext())
                .setView(pickers)
                .setPositiveButton("تایید", (dialog, which) -> listener.onDateSet(id,
                        toGregorian(year.getValue(), month.getValue(), day.getValue()),
                        day.getValue(), month.getValue(), year.getValue()))
                .setNegativeButton("انصراف", null)
                .create();
    }

    private static boolean isLeap(int year) {
        // The leap years fall at these places of each 33-year cycle.
        switch (year % 33) {
            case 1: case 5: case 9: case 13: case 17: case 22: case 26: case 30:
                return true;
            default:
                return false;
        }
    }

    private static int monthLength(int year, int month) {
        return month <= 6 ? 31 : month <= 11 || isLeap(year) ? 30 : 29;
    }

    private static int yearLength(int year) {
        return isLeap(year) ? 366 : 365;
    }

    /** The Jalali year, month and day of a day counted from 1 January 1970. */
    private static int[] toJalali(long epochDay) {
        int year = KNOWN_YEAR;
        long days = epochDay - KNOWN_NEW_YEAR_DAY;
        while (days < 0) {
            year--;
            days += yearLength(year);
        }
        while (days >= yearLength(year)) {
            days -= yearLength(year);
            year++;
        }
        int dayOfYear = (int) days;
        return dayOfYear < 186
                ? new int[]{year, dayOfYear / 31 + 1, dayOfYear % 31 + 1}
                : new int[]{year, (dayOfYear - 186) / 30 + 7, (dayOfYear - 186) % 30 + 1};
    }

    private static Calendar toGregorian(int year, int month, int day) {
        long epochDay = KNOWN_NEW_YEAR_DAY + (month <= 6 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1;
        for (int y = KNOWN_YEAR; y < year; y++) {
            epochDay += yearLength(y);
        }
        for (int y = year; y < KNOWN_YEAR; y++) {
            epochDay -= yearLength(y);
        }
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(epochDay * DAY_MILLIS);
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    private static long epochDay(Calendar date) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / DAY_MILLIS;
    }

    public static class Builder {

        private int id;

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public DatePicker build(DateSetListener listener) {
            DatePicker picker = new DatePicker();
            picker.id = id;
            picker.listener = listener;
            return picker;
        }
    }
}
