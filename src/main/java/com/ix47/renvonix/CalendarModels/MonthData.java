/*
 * Holds one month of the calendar: its localized name, 1-based month number and year read from a
 * Calendar at construction, its Past, Present or Future state, its day list, and how many blank
 * cells come before day 1. MonthCalendarData fills CalendarDays and sets the week displacement
 * after construction.
 */
package com.ix47.renvonix.CalendarModels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MonthData {
    private CalendarGlobals.CalendarDateState mCalendarMonthDateState;
    private String mMonthName;
    /**
     * Monday-first blank cell count taken from calcWeekDisplacement, normally 0 to 6.
     */
    private int weekDisplacement;
    /**
     * Null until MonthCalendarData assigns a list; getCalendarDays returns this same list.
     */
    public ArrayList<MonthDayData> CalendarDays;
    private int mMonthValue;
    private int mYearValue;

    public MonthData(Calendar calendar, CalendarGlobals.CalendarDateState presentCalendarDateState) {
        this.mCalendarMonthDateState = presentCalendarDateState;
        this.mMonthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()); //string for the months name.
        this.mMonthValue = calendar.get(Calendar.MONTH) + 1 ; //GregorianCalendar.get(Calendar.MONTH) so that jan eq 1 and dec eq 12.
        this.mYearValue = calendar.get(Calendar.YEAR); //GregorianCalendar.get(Calendar.YEAR) year val such as 2015.
    }

    /**
     * Compares the given value against 1: above 1 gives Future, below 1 gives Past, and exactly 1
     * gives Present; for example 2 gives Future and 0 gives Past.
     */
    public CalendarGlobals.CalendarDateState calcMonthCalendarDateState(int comparison) {
        CalendarGlobals.CalendarDateState presentCalendarDateState;
        if (comparison > 1) {
            presentCalendarDateState = CalendarGlobals.CalendarDateState.Future;
        } else if (comparison < 1){
            presentCalendarDateState = CalendarGlobals.CalendarDateState.Past;
        } else {
            presentCalendarDateState = CalendarGlobals.CalendarDateState.Present;
        }

        return presentCalendarDateState;
    }

    public ArrayList <MonthDayData> getCalendarDays () {
        return CalendarDays;
    }

    public String getmMonthName() {
        return mMonthName;
    }

    public int getYearValue() {
        return mYearValue;
    }

    public int getMonthValue() {
        return mMonthValue;
    }

    public void setWeekDisplacement(int weekDisplacement) {
        this.weekDisplacement = weekDisplacement;
    }

    public int getWeekDisplacement() {
        return weekDisplacement;
    }

    public CalendarGlobals.CalendarDateState getmCalendarMonthDateState() {
        return mCalendarMonthDateState;
    }
}
