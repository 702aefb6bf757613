/*
 * Holds what one cell of a day grid shows: its date text, day text, full Date, background colour
 * and an id, each readable and replaceable through getters and setters.
 */
package com.ix47.renvonix.CycleModels;

import android.graphics.Color;

import java.util.Date;

public class GridDay {

    private int _backgroundColor = Color.parseColor("#AAAAAA"); // Grey
    private String _DateText;
    private Date _Date;
    private String _DayText;
    /**
     * Not set by the constructor, so it is 0 until setId is called.
     */
    private long _Id;

    /**
     * Background is not a parameter here; it stays grey until setBackgroundColor is called.
     */
    public GridDay(String date, Date fullDate, String dayText){
        this._DateText = date;
        this._Date = fullDate;
        this._DayText = dayText;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(int color) { this._backgroundColor = color; }

    public String getDateText() {
        return _DateText;
    }

    public void setDateText(String date) {
        this._DateText = date;
    }

    public Date getDate() {
        return _Date;
    }

    public void setDate(Date Date) {
        this._Date = Date;
    }

    public String getDayText() {
        return _DayText;
    }

    public void setDayText(String dayText) {
        this._DayText = dayText;
    }

    public long getId() { return _Id; }

    public void setId(long Id) { this._Id = Id; }
}
