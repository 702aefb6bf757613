/*
 * Unit tests that feed fixed dates and times through CalendarDataUtils, CustomDate, Convert and
 * MonthCalendarData and compare each result with a hand-worked value. One test switches the JVM
 * default time zone and restores it in a finally block, so later tests see the original zone.
 */
package com.ix47.renvonix.CalendarModels;

import com.ix47.renvonix.Database.CustomDate;
import com.ix47.renvonix.Utilities.Convert;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The date and time steps the calendar, the forecast and the recalculation take: CalendarDataUtils
 * on yyyymmdd ints and on reminder times, CustomDate on its fields, across month and year ends;
 * Convert's day counts and server times; the month grids' leading blanks.
 */
public class DateStepsTest {

    private final CalendarDataUtils utils = new CalendarDataUtils();

    @Test
    public void calendarDataUtilsStepsAcrossMonthAndYearEnds() {
        // Each pair is { day, next day }: a 31-day month end, 28 February in the leap year 2024
        // and the common year 2023, a 30-day month end, the year end and a mid-month control; the
        // loop also checks each pair backwards.
        int[][] nextDays = { { 20240131, 20240201 }, { 20240228, 20240229 }, { 20240229, 20240301 },
                { 20230228, 20230301 }, { 20240430, 20240501 }, { 20241231, 20250101 }, { 20240615, 20240616 } };
        for (int[] step : nextDays) {
            assertEquals(step[1], utils.addDayToDate(step[0]));
            assertEquals(step[0], utils.subtractDayFromDate(step[1]));
        }
        // Round trip: 2025, 1, 9 packed into one int and unpacked must come back unchanged.
        assertArrayEquals(new int[] { 2025, 1, 9 }, utils.extractDateDetails(utils.compressDateDetails(2025, 1, 9)));
    }

    @Test
    public void reminderTimesKeepTheirHourOnTheTwelveHourClock() {
        // hours 0-11 and 0 am / 1 pm, as ReminderTimeFragment stores them
        int[][] times = { { 7, 0, 0 }, { 10, 45, 0 }, { 0, 30, 1 }, { 1, 0, 1 }, { 1, 30, 1 }, { 11, 59, 1 } };
        // Only the third case differs from its input: hour 0 with the pm flag must read back as
        // 12, while 1 pm and 11:59 pm keep their hour.
        int[][] shown = { { 7, 0, 0 }, { 10, 45, 0 }, { 12, 30, 1 }, { 1, 0, 1 }, { 1, 30, 1 }, { 11, 59, 1 } };
        for (int i = 0; i < times.length; i++) {
            int compressed = utils.compressTimeDetails(times[i][0], times[i][1], times[i][2]);
            // The packed int goes into the failure message so a mismatch shows which value was
            // decoded.
            assertArrayEquals("time " + compressed, shown[i], utils.extractTimeDetails(compressed));
        }
    }

    @Test
    public void convertCountsWholeDaysAndWritesMidnightAsZeroHours() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The clocks go forward on 31 March 2024 here, a day of 23 hours.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            // 30 March to 1 April spans 24 + 23 = 47 real hours, yet the expected result is 2
            // whole days, so dividing 47 hours by 24 and truncating would give 1.
            assertEquals(2, Convert.getDiffInDays(20240330, 20240401));
            // Hour 0 must print as 00, not 12, in the 24-hour text.
            assertEquals("2024-01-05 00:15", Convert.toJSONDateTimeFormat(new GregorianCalendar(2024, 0, 5, 0, 15).getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void adaptedMonthsPutDayOneUnderItsWeekday() {
        MonthCalendarData data = MonthCalendarData.getEmptyCalendar(-1, -1);
        data.adaptCalendarForViewing();
        // An adapted month is its leading blanks followed by its days, so its size is displacement
        // plus day count, and the entry at index displacement must be day 1.
        for (int i = 0; i < 3; i++) {
            MonthData month = data.mMonths.get(i);
            assertEquals(month.getWeekDisplacement() + month.getCalendarDays().size(), data.mAdaptedMonthDays.get(i).size());
            assertEquals(1, data.mAdaptedMonthDays.get(i).get(month.getWeekDisplacement()).getmDate());
        }
    }

    @Test
    public void customDateStepsAcrossMonthAndYearEnds() {
        CustomDate date = new CustomDate(2024, 12, 30);
        // 30 December plus 3 days crosses into 2025; minus 3 must return to 30 December.
        date.addDays(3);
        assertEquals(20250102, date.getDateAsInt());
        date.addDays(-3);
        assertEquals(20241230, date.getDateAsInt());
        CustomDate march = new CustomDate(2024, 3, 1);
        march.decrementDay();
        assertEquals(20240229, march.getDateAsInt());
        // The copy must be independent: incrementing it leaves march at 29 February.
        CustomDate copy = march.copy();
        copy.incrementDay();
        assertEquals(20240301, copy.getDateAsInt());
        assertEquals(20240229, march.getDateAsInt());
        // The count is positive in either argument order: 3 here with the later date first, 2
        // below across the year end with the earlier date first.
        assertEquals(3, CustomDate.daysBetweenDates(new CustomDate(2015, 2, 2), new CustomDate(2015, 1, 30)));
        assertEquals(2, CustomDate.daysBetweenDates(new CustomDate(2023, 12, 31), new CustomDate(2024, 1, 2)));
    }

    @Test
    public void customDateGivesItsOwnDayAsAGregorianCalendar() {
        // GregorianCalendar months are zero-based, so Calendar.DECEMBER matches CustomDate's month
        // 12.
        assertEquals(new GregorianCalendar(2015, Calendar.DECEMBER, 21, 9, 30).getTime(),
                new CustomDate(2015, 12, 21, 9, 30, 0).getDateTimeGregorian().getTime());
        // The newer-server-data check compares two of them: 31 January is before 2 February.
        assertTrue(new CustomDate(2015, 1, 31).getDateTimeGregorian()
                .compareTo(new CustomDate(2015, 2, 2).getDateTimeGregorian()) < 0);
    }
}
