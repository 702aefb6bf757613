/*
 * Represents one application log entry and moves it between a database row, Android ContentValues
 * and a plain Map. Each public string constant names the column for the field declared beside it.
 * The Cursor constructor reads those columns, getContentValues writes them back, and getMap copies
 * the ContentValues into a HashMap. Level and code are enums stored by their constant names, so
 * the text written by getLevel and getCode is what valueOf parses when a row is read back.
 */
package com.ix47.renvonix.Database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ix47.renvonix.Utilities.CursorUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LogItem implements Serializable {

    /**
     * Stored as the constant name, so renaming a constant stops older rows holding the old name
     * from loading through the Cursor constructor.
     */
    public enum ErrorLevel {
        Info, Warning, Error;
    }

    public enum ErrorCode {
        WebServices, EntityObjects, Utilities, Queries, Database, DataUpdate, LocationUpdate, UIActivity;
    }

    public static final String ID = "_Id";
    private long _Id;
    public static final String CLASS_NAME = "ClassName";
    private String _ClassName;
    public static final String METHOD_NAME = "MethodName";
    private String _MethodName;
    public static final String TIME_STAMP = "Timestamp";
    private String _Timestamp;
    public static final String MESSAGE = "Message";
    private String _Message;
    public static final String LEVEL = "Level";
    private ErrorLevel _Level;
    public static final String CODE = "Code";
    private ErrorCode _Code;
    public static final String STACK_TRACE = "StackTrace";
    private String _StackTrace;
    public static final String DEVICE_NAME = "DeviceName";
    private String _DeviceName;
    public static final String OPERATING_SYSTEM = "OperatingSystem";
    private String _OperatingSystem;
    /**
     * Unlike the other fields, _Database is set only through setDatabase and never by a
     * constructor.
     */
    public static final String DATABASE_FILE = "Database";
    private String _Database;
    public static final String APP_VERSION_CODE = "AppVersionCode";
    private int _AppVersionCode;
    public static final String EXTRA_INFO = "ExtraInfo";
    private String _ExtraInfo;

    /**
     * Delegates with extraInfo set to null.
     */
    public LogItem(long id, String className, String methodName, String timestamp, String message, ErrorLevel level, ErrorCode code, String stackTrace, String deviceName, String os, int appVersionCode){
        this(id, className, methodName, timestamp, message, level, code, stackTrace, deviceName, os, appVersionCode, null);
    }

    public LogItem(long id, String className, String methodName, String timestamp, String message, ErrorLevel level, ErrorCode code, String stackTrace, String deviceName, String os, int appVersionCode, String extraInfo){
        this._Id = id;
        this._ClassName = className;
        this._MethodName = methodName;
        this._Timestamp = timestamp;
        this._Message = message;
        this._Level = level;
        this._Code = code;
        this._StackTrace = stackTrace;
        this._DeviceName = deviceName;
        this._OperatingSystem = os;
        this._AppVersionCode = appVersionCode;
        this._ExtraInfo = extraInfo;
    }

    /**
     * Does not read the Database column, so getDatabase returns null on an entry loaded this way
     * until setDatabase is called.
     */
    public LogItem(Cursor cursor){
        this._Id = CursorUtil.getLong(cursor, ID);
        this._ClassName = CursorUtil.getString(cursor, CLASS_NAME);
        this._MethodName = CursorUtil.getString(cursor, METHOD_NAME);
        this._Timestamp = CursorUtil.getString(cursor, TIME_STAMP);
        this._Message = CursorUtil.getString(cursor, MESSAGE);
        // valueOf throws IllegalArgumentException when the stored text matches no constant, and
        // NullPointerException for null text.
        this._Level = ErrorLevel.valueOf(CursorUtil.getString(cursor, LEVEL));
        this._Code = ErrorCode.valueOf(CursorUtil.getString(cursor, CODE));
        this._StackTrace = CursorUtil.getString(cursor, STACK_TRACE);
        this._DeviceName = CursorUtil.getString(cursor, DEVICE_NAME);
        this._OperatingSystem = CursorUtil.getString(cursor, OPERATING_SYSTEM);
        this._AppVersionCode = CursorUtil.getInt(cursor, APP_VERSION_CODE);
        this._ExtraInfo = CursorUtil.getString(cursor, EXTRA_INFO);
    }

    public long getId() {
        return _Id;
    }

    public String getClassName() {
        return _ClassName;
    }

    public String getMethodName() {
        return _MethodName;
    }

    public String getTimestamp() {
        return _Timestamp;
    }

    public String getMessage() {
        return _Message;
    }

    /**
     * Requires a non-null level, else it throws NullPointerException; getContentValues calls it,
     * so an entry built with a null level cannot be turned into values.
     */
    public String getLevel() {
        return _Level.name();
    }

    public String getCode() {
        return _Code.name();
    }

    public String getStackTrace() {
        return _StackTrace;
    }

    public String getDeviceName() {
        return _DeviceName;
    }

    public String getOperatingSystem() {
        return _OperatingSystem;
    }

    public String getDatabase() { return _Database; }

    public void setDatabase(String value) { this._Database = value; }

    public int getAppVersionCode() { return _AppVersionCode; }

    public String getExtraInfo() { return _ExtraInfo; }

    /**
     * Prepends the text, so the prefix "[sync] " on the message "failed" gives "[sync] failed".
     */
    public void addPrefixToMessage(String message) {
        this._Message = message + this._Message;
    }

    /**
     * Leaves out ID, so the values carry every column except the row id; the database file entry
     * is included even when it is null.
     */
    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put(CLASS_NAME, getClassName());
        values.put(METHOD_NAME, getMethodName());
        values.put(TIME_STAMP, getTimestamp());
        values.put(MESSAGE, getMessage());
        values.put(LEVEL, getLevel());
        values.put(CODE, getCode());
        values.put(STACK_TRACE, getStackTrace());
        values.put(DEVICE_NAME, getDeviceName());
        values.put(OPERATING_SYSTEM, getOperatingSystem());
        values.put(DATABASE_FILE, getDatabase());
        values.put(APP_VERSION_CODE, getAppVersionCode());
        values.put(EXTRA_INFO, getExtraInfo());

        return values;
    }

    /**
     * Copies each key and value from getContentValues into a new HashMap, so the map has the same
     * keys, including those mapped to null.
     */
    public Map<String, Object> getMap(){
        Map<String, Object> combined = new HashMap<>();
        Set<Map.Entry<String, Object>> set = getContentValues().valueSet();
        Iterator<Map.Entry<String, Object>> iterator = set.iterator();

        while (iterator.hasNext()){
            Map.Entry<String, Object> entry = iterator.next();
            combined.put(entry.getKey(), entry.getValue());
        }
        return combined;
    }
}
