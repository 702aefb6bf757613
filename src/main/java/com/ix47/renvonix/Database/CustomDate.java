/*
 * Stores a date and time as separate integer fields, with months counted from 1. It converts them
 * to and from dd-MM-yyyy text, yyyyMMdd integers, Date and GregorianCalendar. Day arithmetic is
 * done by hand: incrementDay and decrementDay roll over month and year ends using
 * numberOfDaysInMonth and the leap-year rule, addDays repeats them, and daysBetweenDates counts
 * single-day steps. Instances are mutable, so code that steps a date calls copy first to leave the
 * original as it was.
 */
package com.ix47.renvonix.Database;

import com.ix47.renvonix.Utilities.Convert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CustomDate {
    private int _year;
    private int _month;
    private int _day;
    private int _hours;
    private int _minutes;
    private int _seconds;

    private CustomDate(){

    }

    public CustomDate(int year, int month, int day, int hours, int minutes, int seconds){
        this._year = year;
        this._month = month;
        this._day = day;
        this._hours = hours;
        this._minutes = minutes;
        this._seconds = seconds;
    }

    public CustomDate(int year, int month, int day){
        this._year = year;
        this._month = month;
        this._day = day;
        this._hours = 0;
        this._minutes = 0;
        this._seconds = 0;
    }

    /**
     * Reads the array as year, month, day; it needs at least three elements, and the time is set
     * to midnight.
     */
    public CustomDate(int[] date){
        this(date[0], date[1], date[2]);
    }

    /**
     * Goes through the string constructor, so the text that Convert.dateTimeToString produces has
     * to follow the layout that constructor reads.
     */
    public CustomDate(Date date){
        this(Convert.dateTimeToString(date));
    }

    /**
     * Reads fixed positions: day from 0-1 and month from 3-4, so any character can sit at
     * positions 2 and 5 as a separator. For "21-01-2015 09:30:00" the length is over 16, giving
     * year 2015, hours 9 and minutes 30. For "21-01-2015" the year is everything from position 6
     * on, and the time is midnight.
     */
    public CustomDate(String value){
        this._day = Integer.valueOf(value.substring(0,2));
        this._month = Integer.valueOf(value.substring(3, 5));

        if (value.length() > 10) {
            this._year = Integer.valueOf(value.substring(6, 10));
            this._hours = Integer.valueOf(value.substring(11, 13));

            // With exactly 16 characters, as in "21-01-2015 09:30", the minutes run to the end of
            // the text.
            if (value.length() > 16)
                this._minutes = Integer.valueOf(value.substring(14, 16));
            else
                this._minutes = Integer.valueOf(value.substring(14, value.length()));
        }
        else {
            this._year = Integer.valueOf(value.substring(6));
            this._hours = 0;
            this._minutes = 0;
        }
        this._seconds = 0;

        // An hour of 24 is stored as 0 on the same day.
        if (_hours == 24) _hours = 0;
    }

    /**
     * Builds dd-MM-yyyy kk:mm:ss text from the fields and parses it with the given locale; if
     * parsing fails, the exception is dropped and null is returned.
     */
    public Date getDate(Locale locale){
        StringBuilder str = new StringBuilder();
        str.append(getZeroAdjustedValue(_day)).append("-");
        str.append(getZeroAdjustedValue(_month)).append("-");
        str.append(getZeroAdjustedValue(_year)).append(" ");
        str.append(getZeroAdjustedValue(_hours)).append(":");
        str.append(getZeroAdjustedValue(_minutes)).append(":");
        str.append(getZeroAdjustedValue(_seconds));

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy kk:mm:ss", locale);

        Date dt = null;
        try {
            dt = formatter.parse(str.toString());
        } catch (ParseException e) {
        }
        return dt;
    }

    public Date getDate(){
        return getDate(Locale.UK);
    }

    public String getDateTimeAsString(){
        StringBuilder str = new StringBuilder();

        str.append(getZeroAdjustedValue(_day)).append("-");
        str.append(getZeroAdjustedValue(_month)).append("-");
        str.append(getZeroAdjustedValue(_year)).append(" ");
        str.append(getZeroAdjustedValue(_hours)).append(":");
        str.append(getZeroAdjustedValue(_minutes));

        return str.toString();
    }

    public String getDateTimeAsStringInReverseFormat(){
        StringBuilder str = new StringBuilder();

        str.append(getZeroAdjustedValue(_year)).append("-");
        str.append(getZeroAdjustedValue(_month)).append("-");
        str.append(getZeroAdjustedValue(_day)).append(" ");
        str.append(getZeroAdjustedValue(_hours)).append(":");
        str.append(getZeroAdjustedValue(_minutes));

        return str.toString();
    }

    public String getDateAsString(){
        StringBuilder str = new StringBuilder();
        str.append(getZeroAdjustedValue(_day)).append("-");
        str.append(getZeroAdjustedValue(_month)).append("-");
        str.append(getZeroAdjustedValue(_year));

        return str.toString();
    }

    /**
     * The year is appended unpadded, while month and day are padded to two digits, so 21 January
     * 2015 becomes 20150121, which orders numerically by date.
     */
    public int getDateAsInt(){
        StringBuilder str = new StringBuilder();
        str.append(_year).append(getZeroAdjustedValue(_month)).append(getZeroAdjustedValue(_day));

        return Integer.parseInt(str.toString());
    }

    public String getTimeAsString() {
        StringBuilder str = new StringBuilder();
        str.append(getZeroAdjustedValue(_hours)).append(":");
        str.append(getZeroAdjustedValue(_minutes));

        return str.toString();
    }

    public GregorianCalendar getDateTimeGregorian(){
        // GregorianCalendar counts months from 0.
        return new GregorianCalendar(_year, _month - 1, _day, _hours, _minutes, _seconds);
    }

    /**
     * Pads only values below 10 with a leading zero, so 7 gives "07" and 2015 stays "2015".
     */
    private String getZeroAdjustedValue(int value){
        StringBuilder str = new StringBuilder();
        if (value < 10)
            str.append("0");

        str.append(value);

        return str.toString();
    }

    public CustomDate copy(){
        return new CustomDate(_year, _month, _day, _hours, _minutes, _seconds);
    }

    public boolean isSameDay(Date date){
        return isSameDay(new CustomDate(date));
    }

    public boolean isSameDay(CustomDate date){
        boolean sameDay = false;

        if (date.getDay() == getDay() && date.getMonth() == getMonth() && date.getYear() == getYear()){
            sameDay = true;
        }

        return sameDay;
    }

    public int getDay() {
        return _day;
    }

    public void setDay(int day) {
        this._day = day;
    }

    public int getMonth() {
        return _month;
    }

    public void setMonth(int month) {
        this._month = month;
    }

    public int getYear() {
        return _year;
    }

    public void setYear(int year) {
        this._year = year;
    }

    public int getHours() {
        return _hours;
    }

    public void setHours(int hours) {
        this._hours = hours;
    }

    public int getMinutes() {
        return _minutes;
    }

    public void setMinutes(int minutes) {
        this._minutes = minutes;
    }

    public int getSeconds() {
        return _seconds;
    }

    public void setSeconds(int seconds) {
        this._seconds = seconds;

    }

    /**
     * Returns the unsigned count of days between two dates, ignoring time of day, and leaves both
     * arguments unchanged because it steps copies. For 30-12-2015 and 02-01-2016 the copy moves to
     * 31-12-2015, then 01-01-2016, then 02-01-2016, giving 3.
     */
    public static int daysBetweenDates(CustomDate date1, CustomDate date2){
        int days = 0;
        CustomDate d1 = null;
        CustomDate d2 = null;

        if (date1.isSameDay(date2)) return 0;

        d1 = date1.copy();
        d2 = date2.copy();

        // Step forward from the earlier date until the later one is reached
        if (d2.getDateAsInt() < d1.getDateAsInt()){
            // The swap keeps the loop stepping forward; without it, a start date later than the
            // end date would never reach the end.
            d1 = date2.copy();
            d2 = date1.copy();
        }

        boolean daysSameDay = false;
        do
        {
            days += 1;
            d1.incrementDay();
            if (d1.isSameDay(d2)) daysSameDay = true;

        } while (!daysSameDay);

        return days;
    }

    /**
     * Rolls over using the length of the current month, so 28-02-2015 becomes 01-03-2015 while
     * 28-02-2016 becomes 29-02-2016.
     */
    public void incrementDay(){
        this._day++;

        if (_day > numberOfDaysInMonth()) {
            _day = 1;
            if (_month < 12) {
                _month++;
            }
            else {
                _month = 1;
                _year++;
            }
        }
    }

    public void decrementDay(){
        _day--;

        if (_day < 1) {
            if (_month < 2) {
                _month = 12;
                _year--;
            }
            else {
                _month--;
            }
            // The month changes before the day is set, so the new day is the length of the month
            // just stepped into: 01-03-2016 becomes 29-02-2016.
            _day = numberOfDaysInMonth();
        }
    }

    /**
     * Steps one day at a time, so the cost grows with the size of days; negative values move
     * backwards.
     */
    public void addDays(int days){
        if (days == 0) return;

        if (days > 0){
            for (int i = 0; i < days; i++){
                incrementDay();
            }
        }
        else {
            while (days < 0){
                decrementDay();
                days++;
            }
        }
    }

    /**
     * Needs _month in 1 to 12, because it indexes the list with _month - 1; February gives 29 in
     * leap years.
     */
    public int numberOfDaysInMonth(){
        int monthIndex = _month - 1;
        ArrayList<Integer> days = new ArrayList<Integer>();
        days.add(31);
        days.add(28);
        days.add(31);
        days.add(30);
        days.add(31);
        days.add(30);
        days.add(31);
        days.add(31);
        days.add(30);
        days.add(31);
        days.add(30);
        days.add(31);

        if (_month == 2 && isLeapYear())
            return 29;
        else
            return days.get(monthIndex);
    }

    /**
     * Gregorian rule: 2016 and 2000 are leap years, 1900 is not.
     */
    public boolean isLeapYear(){
        return (_year % 4 == 0 && _year % 100 != 0) || _year % 400 == 0;
    }
}
