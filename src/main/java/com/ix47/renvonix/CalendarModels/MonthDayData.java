package com.ix47.renvonix.CalendarModels;

import com.ix47.renvonix.CycleModels.CycleDayData;

/**
 * One day cell, or a blank padding cell when built with the no-argument constructor.
 */
public class MonthDayData {
    //The Past, Present or Future state is detected when setting the data.
    //It depends on the given date and the actual present date.

    private int mDate;
    private int mMonth;
    private int mYear;
    private String mDay;
    private int mDayInWeek;
    private CalendarGlobals.CalendarDateState mCalendarDayDateState; //(of the date, Past, Present, or Future)
    private boolean sEmptyDay = false; //This is needed to rightly fix the start of the calendar. this day will be blank, as all blank boxes will be added before the actual day 1 of the calendar.
    private CycleDayData mCycleDay = null; //Can be created from the results obtained from the database.
    private boolean sDummyMode = false;
    private boolean sSelected = false;
    private int mFertilityDayState = 0;
    private int mPregnancyDayState = 0;

    //For creating the day that belongs to the calendar.
    public MonthDayData(int date, int month, int year, String dayText, int dayInWeek, CalendarGlobals.CalendarDateState presentCalendarDateState) {
        this.mDay = dayText;
        this.mDate = date;
        this.mMonth = month;
        this.mYear = year;
        this.mDayInWeek = dayInWeek;

        // Only the present month splits its days by comparing each one with today's day of month.
        // Days in other months all take the month's state.
        if (presentCalendarDateState == CalendarGlobals.CalendarDateState.Present) {
            this.mCalendarDayDateState = calcCalendarDateState(date); //divide using the actual present date.
        } else {
            this.mCalendarDayDateState = presentCalendarDateState;
        }
    }

    //For creating an empty day.
    public MonthDayData() {
        // Padding cells keep their defaults: zero date, and null day text, cycle day and state.
        sEmptyDay = true;
    }

    /**
     * Compares only the day of month with CalendarGlobals.mCurrentDateValue, so the result is
     * meaningful only for days in the current month. Nothing is stored; the state is only
     * returned.
     */
    public CalendarGlobals.CalendarDateState calcCalendarDateState(int presentDate) {
        CalendarGlobals.CalendarDateState presentCalendarDateState ;
        if (presentDate > CalendarGlobals.mCurrentDateValue) {
            presentCalendarDateState = CalendarGlobals.CalendarDateState.Future;
        } else if (presentDate < CalendarGlobals.mCurrentDateValue) {
            presentCalendarDateState = CalendarGlobals.CalendarDateState.Past;
        } else {
            presentCalendarDateState = CalendarGlobals.CalendarDateState.Present;
        }
        return presentCalendarDateState;
    }

    public int getmDate() {
        return mDate;
    }

    public String getmDay() {
        return mDay;
    }

    public int getDayInWeek() {
        return mDayInWeek;
    }

    public int getmMonth() {
        return mMonth;
    }

    public int getmYear() {
        return mYear;
    }

    public boolean issEmptyDay() {
        return sEmptyDay;
    }

    public CalendarGlobals.CalendarDateState getmCalendarDayDateState () {
        return mCalendarDayDateState;
    }

    public boolean issSelected() {
        return sSelected;
    }

    public void setsSelected(boolean sSelected) {
        this.sSelected = sSelected;
    }

    public int getmFertilityDayState() {
        return mFertilityDayState;
    }

    public void setmFertilityDayState(int mFertilityDayState) {
        this.mFertilityDayState = mFertilityDayState;
    }

    public int getmPregnancyDayState() {
        return mPregnancyDayState;
    }

    public void setmPregnancyDayState(int mPregnancyDayState) {
        this.mPregnancyDayState = mPregnancyDayState;
    }

    /**
     * Uses the same YYYYMMDD encoding as CalendarDataUtils; for example 15 March 2024 gives
     * 20240315.
     */
    public int getCompressedDate() {
        CalendarDataUtils calendarDataUtils = new CalendarDataUtils();
        return calendarDataUtils.compressDateDetails(mYear, mMonth, mDate);
    }

    /**
     * Null until set. LoadFromDatabase may also set null when no day could be read.
     */
    public CycleDayData getmCycleDay() {
        return mCycleDay;
    }

    public void setmCycleDay(CycleDayData mCycleDay) {
        this.mCycleDay = mCycleDay;
    }

    public boolean isDummyMode() {
        return sDummyMode;
    }

    public void setDummyMode(boolean sDummyMode) {
        this.sDummyMode = sDummyMode;
    }
}
