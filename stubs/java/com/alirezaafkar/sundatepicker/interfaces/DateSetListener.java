// Stand-in for the SunDatePicker library, which no registry serves: told the date that the user picked.
// day, month (1 to 12) and year are Solar Hijri; calendar is the same day in the Gregorian calendar.
package com.alirezaafkar.sundatepicker.interfaces;

import java.util.Calendar;

public interface DateSetListener {
    void onDateSet(int id, Calendar calendar, int day, int month, int year);
}
