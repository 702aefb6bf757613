/*
 * Converts dates between separate year, month and day values and one YYYYMMDD integer, and times
 * between hour, minute and AM/PM and one HHMM integer. addDayToDate and subtractDayFromDate unpack
 * with extractDateDetails, step one day using getMonthDaysLimit, and repack with
 * compressDateDetails, so all of these depend on the same encoding. The same unpacking feeds the
 * "day month year" text builders, which take month names from string resources.
 * calcWeekDisplacement maps a Calendar weekday to a Monday-first grid column.
 */
package com.ix47.renvonix.CalendarModels;

import android.content.Context;

import com.ix47.renvonix.R;

public class CalendarDataUtils {

    public CalendarDataUtils () {}

    /*Compressed date refers to the numerical representation of the values of Calendar month day and year of any given date.*/
    public int compressDateDetails (int year, int month, int date) {
        // For example (2015, 3, 7) gives 20150307; month and date must each stay below 100 or they
        // spill into the field above.
        return (year*10000) + (month*100) + (date); //Encoded as YYYYMMDD.
    }

    /**
     * Month is 1-based (1 is January); any value outside 1 to 12 falls through the switch and
     * returns the empty string.
     */
    public String getCalendarMonthName (int month, Context context) {
        String presentMonth = "";

        switch (month) {
            case 1: presentMonth = context.getString(R.string.january);     break;
            case 2: presentMonth = context.getString(R.string.february);    break;
            case 3: presentMonth = context.getString(R.string.march);       break;
            case 4: presentMonth = context.getString(R.string.april);       break;
            case 5: presentMonth = context.getString(R.string.may);         break;
            case 6: presentMonth = context.getString(R.string.june);        break;
            case 7: presentMonth = context.getString(R.string.july);        break;
            case 8: presentMonth = context.getString(R.string.august);      break;
            case 9: presentMonth = context.getString(R.string.september);   break;
            case 10: presentMonth = context.getString(R.string.october);    break;
            case 11: presentMonth = context.getString(R.string.november);   break;
            case 12: presentMonth = context.getString(R.string.december);   break;
        }
        return presentMonth;
    }

    /**
     * Hour is on a 12-hour clock and AMorPM is 1 for PM; for example 3:45 PM gives 345 + 1200 =
     * 1545, while 3:45 AM stays 345.
     */
    public int compressTimeDetails(int hour, int minute, int AMorPM) {
        int compressedTime = (hour*100) + minute;
        if (AMorPM == 1) //for PM time.
            compressedTime += 1200;
        return compressedTime;
    }

    /**
     * Reverses compressTimeDetails into {hours, minutes, AMorPM}; for example 1545 gives AMorPM 1,
     * then 1545 - 1200 = 345, so minutes 45 and hours 3.
     */
    public int [] extractTimeDetails (int compressedTime) {
        int AMorPM = 0;
        if (compressedTime >= 1200) AMorPM = 1; //From noon on it is PM time.

        int hours = 0;
        int minutes = 0;

        // Values from 1200 to 1299 are not reduced, so 1230 reads as hour 12, minute 30, PM rather
        // than hour 0.
        if (compressedTime < 1300) { //if time is before 1:00 PM.
            minutes = compressedTime % 100;
            hours = (compressedTime - minutes) / 100;
        } else  {
            compressedTime = compressedTime - 1200;
            minutes = compressedTime % 100;
            hours = (compressedTime - minutes) / 100;
        }

        return new int[] {
                hours,
                minutes,
                AMorPM
        };
    }

    /**
     * Peels off the fields from the top down; for example 20150307 gives year 2015, leaving 307,
     * then month 3 and day 7.
     */
    public int [] extractDateDetails (int compressedDate) {
        int year = (compressedDate - (compressedDate%10000)) / 10000;
        compressedDate -= year*10000;
        int month = (compressedDate - (compressedDate%100)) / 100;
        int day = compressedDate % 100;
        return new int[] {
                year,
                month,
                day
        };
    }

    /**
     * February gets 29 days whenever the year divides by 4 and 28 otherwise; April, June,
     * September and November get 30, and every other month gets 31.
     */
    private int getMonthDaysLimit (int iMonth, int iYear) {
        int iDaysLimit = 0;
        //Get the number of days in this month.
        if (iMonth == 2) {
            if (iYear%4 == 0) iDaysLimit = 29;
            else iDaysLimit = 28;
        } else {
            int [] iThirtyDaysMonths = new int[] {4, 6, 9, 11};
            iDaysLimit = 31;
            for (int i = 0; i < iThirtyDaysMonths.length; i++) {
                if (iMonth == iThirtyDaysMonths[i])
                    iDaysLimit = 30;
            }
        }
        return iDaysLimit;
    }

    /**
     * For example 20150228: 2015 is not divisible by 4, so the limit is 28 and the date rolls to
     * 20150301; 20151231 rolls over the year to 20160101.
     */
    public int addDayToDate (int compressedDate) {
        int [] iDateDetails = extractDateDetails(compressedDate);

        int iYear = iDateDetails[0];
        int iMonth = iDateDetails[1];
        int iDate = iDateDetails[2];


        int iDaysLimit = getMonthDaysLimit(iMonth, iYear);

        if (iDate < iDaysLimit) {
            iDate++;
        } else {
            if (iMonth < 12) {
                iMonth++;
            } else {
                iYear++;
                iMonth = 1;
            }
            iDate = 1;
        }

        return compressDateDetails(iYear, iMonth, iDate);
    }

    /**
     * For example 20160301 steps back to February 2016, which divides by 4, giving 20160229;
     * 20150101 becomes 20141231.
     */
    public int subtractDayFromDate (int compressedDate) {
        int [] iDateDetails = extractDateDetails(compressedDate);

        int iYear = iDateDetails[0];
        int iMonth = iDateDetails[1];
        int iDate = iDateDetails[2];

        if (iDate > 1) {
            iDate--;
        } else {
            if (iMonth > 1) {
                iMonth--;
            } else {
                iYear --;
                iMonth = 12;
            }
            // The limit is read only after month and year have been stepped back, so the length of
            // the earlier month is used.
            iDate = getMonthDaysLimit(iMonth, iYear);
        }

        return compressDateDetails(iYear, iMonth, iDate);
    }

    /**
     * Joins both dates with a spaced en dash, each written as day number, month name and year.
     */
    public String getDuration (int iStartDate, int iEndDate, Context context) {
        return "".concat(getDayDateMonthYearNumbers(iStartDate, context)).concat(" – ")
                .concat(getDayDateMonthYearNumbers(iEndDate, context));
    }

    private String getDayDateMonthYearNumbers (int compressedDate, Context context) {
        int [] iDateDetails = extractDateDetails(compressedDate);
        int iYear = iDateDetails[0];
        int iMonth = iDateDetails[1];
        int iDate = iDateDetails[2];
        // For example 20150307 becomes "7", a space, the March name from resources, a space and
        // "2015".
        return "".concat(Integer.toString(iDate)).concat(" " + getCalendarMonthName(iMonth, context)).concat(" " + Integer.toString(iYear));
    }

    public String getDayDateMonthYearText(int compressedDate, Context context) {
        int [] iDateDetails = extractDateDetails(compressedDate);
        int iYear = iDateDetails[0];
        int iMonth = iDateDetails[1];
        int iDate = iDateDetails[2];
        return "".concat(Integer.toString(iDate)).concat(" " + getCalendarMonthName(iMonth, context)).concat(" " + Integer.toString(iYear));
    }

    private String getThreeCharacters(String word) {
        return word.substring(0, 3);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; this returns the number of blank
     * cells before that day in a Monday-first week, so Monday gives 0 and Sunday gives 6. Any
     * other input returns 10.
     */
    public int calcWeekDisplacement(int dayInWeek) {
        int weekDisplacement = 10;

        if (dayInWeek == 2) weekDisplacement = 0;
        else if (dayInWeek == 3) weekDisplacement = 1;
        else if (dayInWeek == 4) weekDisplacement = 2;
        else if (dayInWeek == 5) weekDisplacement = 3;
        else if (dayInWeek == 6) weekDisplacement = 4;
        else if (dayInWeek == 7) weekDisplacement = 5;
        else if (dayInWeek == 1) weekDisplacement = 6;

        return weekDisplacement;
    }

}
