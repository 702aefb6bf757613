package com.ix47.renvonix.Database;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * This enum is fancy way of keeping the record of all the variables we
 * will need from our Content Provider.
 */
public enum Provider
{
    /**
     * Codes 1 to 14 address a whole table. Each has a single-row twin at code + 100 with the same
     * table name, e.g. DAY 5 and DAY_ID 105.
     */
    APPUSER(1, "appuser"),
    CONFIGURATION(2, "configuration"),
    CYCLE(3, "cycle"),
    CYCLETYPE(4, "cycletype"),
    DAY(5, "day"),
    DEVICE(6, "device"),
    DEVICECATEGORY(7, "devicecategory"),
    DEVICETYPE(8, "devicetype"),
    REMINDER(9, "reminder"),
    SETTINGS(10, "settings"),
    TEST(11, "test"),
    TESTTYPE(12, "testtype"),
    ERRORLOG(13, "errorlog"),
    DATABASESETTINGS(14, "databasesettings"),

    /**
     * Codes above 100 get the path "table/#" and count as single-row in isSingleRow and
     * getMimeType. New entries must keep the +100 offset.
     */
    APPUSER_ID(101, "appuser"),
    CONFIGURATION_ID(102, "configuration"),
    CYCLE_ID(103, "cycle"),
    CYCLETYPE_ID(104, "cycletype"),
    DAY_ID(105, "day"),
    DEVICE_ID(106, "device"),
    DEVICECATEGORY_ID(107, "devicecategory"),
    DEVICETYPE_ID(108, "devicetype"),
    REMINDER_ID(109, "reminder"),
    SETTINGS_ID(110, "settings"),
    TEST_ID(111, "test"),
    TESTTYPE_ID(112, "testtype"),
    ERRORLOG_ID(113, "errorlog"),
    DATABASESETTINGS_ID(114, "databasesettings");

    public static final String PROVIDER_NAME = "com.ix47.renvonix";

    /**
     * values() is copied once so that lookups do not allocate a new array on each call.
     */
    private static final Provider[] PROVIDERS = Provider.values();

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Static initialisers run in declaration order, so PROVIDERS and uriMatcher must be
        // declared above this block. Registers, for example, "day" as 5 and "day/#" as 105.
        for (Provider p : PROVIDERS)
            uriMatcher.addURI(PROVIDER_NAME, p.getPath(), p.getCode());
    }
    private int code;
    private String table;

    Provider(int code, String table)
    {
        this.table = table;
        this.code = code;
    }

    /**
     * Returns a UriMatcher instance
     *
     * @return a UriMatcher instance
     */
    public static UriMatcher getUriMatcher() {

        return uriMatcher;

    }

    /**
     * Returns the name of the table which matches a given integer code
     *
     * @param code An integer code for a uri fragment
     * @return The String representing the corresponding table name.
     */
    public static String getTableName(int code) {

        // Returns null for a code that no constant has.
        for (Provider p : PROVIDERS) {

            if (p.getCode() == code) {

                return p.getTableName();

            }

        }

        return null;

    }

    /**
     * @return the integer code for this fragments
     */
    public int getCode() {

        return code;

    }

    /**
     * @return the table name for the code
     */
    public String getTableName() {

        return table;

    }

    /**
     * @return the path associated with this code, with a row id placeholder for
     * single row codes
     */
    public String getPath() {

        String path = table;

        // No constant may use code 100. getPath would treat it as single-row, while isSingleRow
        // and getMimeType would not.
        if (this.getCode() >= 100) {

            path += "/#";

        }

        return path;

    }

    /**
     * @return the Uri for the table name of this enum
     */
    public Uri getUri() {

        return Uri.parse("content://" + Provider.PROVIDER_NAME
                + "/" + table);

    }

    /**
     * Returns the Uri referencing a specific row within the table
     * represented by this enum.
     *
     * @param rowID the id referencing the row in our table
     * @return an Uri
     */
    public Uri getUri(int rowID) {

        return Uri.parse("content://" + Provider.PROVIDER_NAME
                + "/" + table + "/" + rowID);

    }

    /**
     * Returns the Uri referencing a specific row within the table
     * represented by this enum.
     *
     * @param rowID the id referencing the row in our table
     * @return an Uri
     */
    public Uri getUri(long rowID) {

        return Uri.parse("content://" + Provider.PROVIDER_NAME
                + "/" + table + "/" + rowID);

    }

    /**
     * Takes a code corresponding to a integer value associated with
     * one of the provider cases.
     *
     * Returns the uri type.
     * If the uri type is the Id case, the mime type is vnd.android.cursor.item
     * Otherwise it, it returns vnd.android.cursor.dir
     *
     * @param uri_code the case code from the UriMatcher
     * @return the mime type string for the case.
     */
    public static String getMimeType(int uri_code) {

        // Item MIME type for a single row, dir for a whole table.
        return (uri_code > 100) ? "vnd.android.cursor.item/com.ix47.renvonix"
                : "vnd.android.cursor.dir/com.ix47.renvonix";

    }

    /**
     * @param uri_code the case code from the UriMatcher
     * @return true if the code refers to a single row
     */
    public static boolean isSingleRow(int uri_code) {

        return uri_code > 100;

    }

}
