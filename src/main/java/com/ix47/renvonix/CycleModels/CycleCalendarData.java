/*
 * Keeps one shared instance holding a list of cycles. get creates it on the first call and returns
 * that same instance afterwards, while resetCycleCalendarObject always builds and stores a new
 * one.
 */
package com.ix47.renvonix.CycleModels;

import android.content.Context;

import java.util.ArrayList;

public class CycleCalendarData {
    private static CycleCalendarData sCycleCalendar;

    public ArrayList<CycleData> mCycles;

    private CycleCalendarData(Context appContext){
        mCycles = new ArrayList<>();

        loadDatabase(appContext);
    }
    public static CycleCalendarData get(Context c){
        if (sCycleCalendar == null){

            sCycleCalendar = new CycleCalendarData(c);
        }
        return sCycleCalendar;
    }
    public static CycleCalendarData resetCycleCalendarObject(Context c){
        // The stored instance is replaced, so callers still holding the old one keep its separate
        // list.
        sCycleCalendar = new CycleCalendarData(c);
        return sCycleCalendar;
    }
    public void loadDatabase(Context appContext){
    }
}
