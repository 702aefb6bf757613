/*
 * Models the app user as one database row. It is filled either from explicit values or from the
 * current row of a Cursor, and getContentValues turns it back into a column map keyed by the same
 * constants. The calendar id and the no-cycles flag live only in memory, since neither is read
 * from the cursor nor written to the map.
 */
package com.ix47.renvonix.UserModels;

import android.content.ContentValues;
import android.database.Cursor;

import com.ix47.renvonix.Utilities.CursorUtil;

public class AppUser  extends DataObject {

    /**
     * These names serve both the cursor constructor and getContentValues, so changing one changes
     * how that column is both read and written.
     */
    public static String  APP_USER_ID = "Id";
    public static String FULLNAME = "Fullname";
    public static String EMAIL = "Email";
    public static String PASSWORD = "Password";
    public static String DATE_OF_BIRTH = "DateOfBirth";
    public static String COUNTRY = "Country";
    public static String DELETE_ROW = "DeleteRow";

    private int mAppUserId;
    private String mFullname;
    private String mEmail;
    private String mPassword;
    private int mDateOfBirth;
    private String mCountry;
    private boolean sNoCycles = false;
    private long mCalendarId;

    public AppUser(int appUserId, String fullname, String email, String password, int dateOfBirth, String country) {
        mAppUserId = appUserId;
        mFullname = fullname;
        mEmail = email;
        mPassword = password;
        mDateOfBirth = dateOfBirth;
        mCountry = country;
    }

    /**
     * The cursor must already be positioned on a row. Each field is fetched by column name through
     * CursorUtil.
     */
    public AppUser(Cursor dataCursor) {
        setmAppUserId(CursorUtil.getInt(dataCursor, APP_USER_ID));
        setmFullname(CursorUtil.getString(dataCursor, FULLNAME));
        setmEmail(CursorUtil.getString(dataCursor, EMAIL));
        setmPassword(CursorUtil.getString(dataCursor, PASSWORD));
        setmDateOfBirth(CursorUtil.getInt(dataCursor, DATE_OF_BIRTH));
        setmCountry(CursorUtil.getString(dataCursor, COUNTRY));
    }

    /**
     * Leaves the id at 0, so getUniqueId and the Id column in getContentValues report 0 until
     * setmAppUserId is called.
     */
    public AppUser(String fullname, String email, String password, int dateOfBirth, String country) {
        mAppUserId = 0;
        mFullname = fullname;
        mEmail = email;
        mPassword = password;
        mDateOfBirth = dateOfBirth;
        mCountry = country;
    }

    public int getmAppUserId() {
        return mAppUserId;
    }

    public String getmFullname() {
        return mFullname;
    }

    public String getmEmail() {
        return mEmail;
    }

    public String getmPassword() {
        return mPassword;
    }

    public int getmDateOfBirth() {
        return mDateOfBirth;
    }

    public String getmCountry() {
        return mCountry;
    }

    public void setmAppUserId(int appUserId) {
        mAppUserId = appUserId;
    }

    /**
     * The flag starts false and changes only through setsNoCycles.
     */
    public boolean issNoCycles() {
        return sNoCycles;
    }

    public void setsNoCycles(boolean NoCycles) {
        this.sNoCycles = NoCycles;
    }

    public long getmCalendarId() {
        return mCalendarId;
    }

    public void setmCalendarId(long calendarId) {
        mCalendarId = calendarId;
    }

    public void setmFullname(String fullname) {
        this.mFullname = fullname;
    }

    public void setmEmail(String email) {
        this.mEmail = email;
    }

    public void setmPassword(String password) {
        this.mPassword = password;
    }

    public void setmDateOfBirth(int dateOfBirth) {
        this.mDateOfBirth = dateOfBirth;
    }

    public void setmCountry(String country) {
        this.mCountry = country;
    }

    @Override
    public int getUniqueId() {
        return getmAppUserId();

    }

    /**
     * The Id is included, so a write with this map supplies the id itself, which is 0 for a user
     * from the five-argument constructor. DeleteRow is always 0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(APP_USER_ID, getmAppUserId());
        values.put(FULLNAME, getmFullname());
        values.put(EMAIL, getmEmail());
        values.put(PASSWORD, getmPassword());
        values.put(DATE_OF_BIRTH, getmDateOfBirth());
        values.put(COUNTRY, getmCountry());
        values.put(DELETE_ROW, getDeleteRow());
        return values;
    }

    @Override
    public int getDeleteRow() {
        //We never delete anyone
        return 0;
    }
}
