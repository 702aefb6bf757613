/*
 * Models one test result row, tied to a day by DayId. It can only be built from a Cursor row.
 * getContentValues writes the same five columns plus DeleteRow 0, so a row that is read and
 * written back keeps its values.
 */
package com.ix47.renvonix.UserModels;

import android.content.ContentValues;
import android.database.Cursor;

import com.ix47.renvonix.Utilities.CursorUtil;

public class UserTestData extends DataObject {
    public static final String ID = "Id";
    public static final String DAY_ID = "DayId";
    public static final String RESULT = "Result";
    public static final String VALUE = "Value";
    public static final  String TEST_TYPE_ID = "TestTypeId";
    public static final String DELETE_ROW = "DeleteRow";

    private int _Id;
    private int _DayId;
    private int _Result;
    private double _Value;
    private int _TestTypeId;

    /**
     * The cursor must be on a row. Value is read directly as a double, while CursorUtil is used
     * here only for the int columns. Its column index is looked up by name on every construction,
     * and getColumnIndex gives -1 for a missing column.
     */
    public UserTestData(Cursor dataCursor) {
        setId(CursorUtil.getInt(dataCursor, ID));
        setDayId(CursorUtil.getInt(dataCursor, DAY_ID));
        setResult(CursorUtil.getInt(dataCursor, RESULT));
        setValue(dataCursor.getDouble(dataCursor.getColumnIndex(VALUE)));
        setTestTypeId(CursorUtil.getInt(dataCursor, TEST_TYPE_ID));
    }

    public int getId() {
        return _Id;
    }

    public void setId(int Id) {
        this._Id = Id;
    }

    public int getDayId() {
        return _DayId;
    }

    public void setDayId(int DayId) {
        this._DayId = DayId;
    }

    public int getResult() {
        return _Result;
    }

    public void setResult(int Result) {
        this._Result = Result;
    }

    public double getValue() {
        return _Value;
    }

    public void setValue(double Value) {
        this._Value = Value;
    }

    public int getTestTypeId() {
        return _TestTypeId;
    }

    public void setTestTypeId(int TestTypeId) {
        this._TestTypeId = TestTypeId;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, getId());
        values.put(DAY_ID, getDayId());
        values.put(RESULT, getResult());
        values.put(VALUE, getValue());
        values.put(TEST_TYPE_ID, getTestTypeId());
        values.put(DELETE_ROW, getDeleteRow());
        return values;
    }

    @Override
    public int getUniqueId() {
        return getId();
    }

    /**
     * Always 0, so no row produced by this class is marked for deletion.
     */
    @Override
    public int getDeleteRow() {
        return 0;
    }
}
