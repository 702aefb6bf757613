/*
 * Maps one row of a test table to typed fields. The public string constants are the column names,
 * each declared beside the field it fills, and the Cursor constructor reads every column by those
 * names through CursorUtil. The result column holds the position of a CycleGlobals.TestResult
 * constant. The date column holds a yyyyMMdd integer that getTestDate turns into a Date via
 * Convert.
 */
package com.ix47.renvonix.CycleModels;

import android.database.Cursor;

import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.CursorUtil;

import java.util.Date;

public class Test {

    public static final String TEST_ID = "Id";
    private int _TestId;
    public static final String DAY_ID = "DayId";
    private long _DayId;
    public static final String TEST_RESULT = "Result";
    private CycleGlobals.TestResult _TestResult;
    public static final String TEST_VALUE = "Value";
    private double _Value = 0;
    public static final String TEST_TYPE_ID = "TestTypeId";
    private int _TestTypeId;
    public static final String TEST_DATE = "Date";
    private int _TestDate;

    /**
     * Does not set _TestDate, which stays 0 until setTestDate is called.
     */
    public Test(int testId, int dayId, CycleGlobals.TestResult testResult, double value, int testTypeId){
        this._TestId = testId;
        this._DayId = dayId;
        this._TestResult = testResult;
        this._Value = value;
        this._TestTypeId = testTypeId;
    }

    public Test(Cursor cursor){
       this._TestId = CursorUtil.getInt(cursor, TEST_ID);
       this._DayId = CursorUtil.getLong(cursor, DAY_ID);
       // The stored int is an enum position; a value outside TestResult's range throws
       // ArrayIndexOutOfBoundsException.
       this._TestResult = CycleGlobals.TestResult.values()[CursorUtil.getInt(cursor, TEST_RESULT)];
       String val = CursorUtil.getString(cursor, TEST_VALUE);
       // The value column is read as text: null or all-blank gives 0, "2.5" gives 2.5, and
       // non-numeric text throws NumberFormatException.
       this._Value = (val != null && !val.trim().isEmpty()) ? Double.valueOf(val) : 0;
       this._TestTypeId = CursorUtil.getInt(cursor, TEST_TYPE_ID);
       this._TestDate = CursorUtil.getInt(cursor, TEST_DATE);
    }

    public int getTestId() {
        return _TestId;
    }

    public void setTestId(int testId) {
        this._TestId = testId;
    }

    public long getDayId() {
        return _DayId;
    }

    public void setDayId(long dayId) {
        this._DayId = dayId;
    }

    /**
     * Sets the date of the test in integer format
     * @param date The date of the test in integer format (eg 20150121)
     */
    public void setTestDate(int date){
        this._TestDate = date;
    }

    /**
     * The date of the test in int form (eg 20150121)
     */
    public int getTestDateInt(){
        return this._TestDate;
    }

    /**
     * The date of the test in date form
     */
    public Date getTestDate(){
        // Passes the raw int to Convert, so a test whose date was never set hands it 0.
        return Convert.getDateFromInt(this._TestDate);
    }

    public CycleGlobals.TestResult getTestResult() {
        return _TestResult;
    }

    public void setTestResult(CycleGlobals.TestResult testResult) {
        this._TestResult = testResult;
    }

    public double getValue() {
        return _Value;
    }

    public void setValue(double value) {
        this._Value = value;
    }

    public int getTestTypeId() {
        return _TestTypeId;
    }

    public void setTestTypeId(int testTypeId) {
        this._TestTypeId = testTypeId;
    }
}
