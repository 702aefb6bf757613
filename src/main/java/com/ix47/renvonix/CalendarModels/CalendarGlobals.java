/*
 * Keeps a process-wide static snapshot of today's date, filled by setCurrentDateDetails from a
 * Calendar, together with the Past, Present and Future states that months and days are tagged
 * with. MonthDayData compares against mCurrentDateValue, so the snapshot must be set before days
 * are built.
 */
package com.ix47.renvonix.CalendarModels;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarGlobals {

    /**
     * MonthCalendarData picks a state with values()[index], so the declaration order Past,
     * Present, Future is relied on.
     */
    public enum CalendarDateState {
        Past,
        Present,
        Future
    }

    public static int mCurrentDateValue;
    public static int mCurrentMonthValue;
    public static int mCurrentYearValue;
    public static String mCurrentDayText;
    public static String mCurrentMonthText;
    public static int mCurrentCompressedDate;

    public static void setCurrentDateDetails (Calendar calendar) {
        mCurrentDateValue = calendar.get(GregorianCalendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based; adding 1 gives the 1 to 12 range that compressDateDetails
        // and the month-name lookup expect.
        mCurrentMonthValue = calendar.get(GregorianCalendar.MONTH) + 1;
        mCurrentYearValue = calendar.get(GregorianCalendar.YEAR);
        // Both texts use the device's default locale, so they change with the system language.
        mCurrentDayText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        mCurrentMonthText = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        //Set the Current Compressed Date:
        CalendarDataUtils calendarDataUtils = new CalendarDataUtils ();
        mCurrentCompressedDate = calendarDataUtils.compressDateDetails(mCurrentYearValue, mCurrentMonthValue,mCurrentDateValue);
    }

}
