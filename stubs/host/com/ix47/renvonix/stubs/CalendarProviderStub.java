// Stand-in for the device calendar's content provider (com.android.calendar), written for this project.
package com.ix47.renvonix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

/**
 * Stands in for the device calendar's content provider (authority "com.android.calendar") on the
 * Robolectric host, which has no calendar provider. Written for this project: it holds only the
 * tables and columns that DatabaseOperations/CalendarDatabase reads and writes, in an in-memory
 * SQLite database, so projection, selection, selectionArgs and sortOrder go straight to SQLite.
 *
 * <p>Tables: calendars, events and reminders, each with _id INTEGER PRIMARY KEY AUTOINCREMENT.
 * URIs: CalendarContract.Calendars/Events/Reminders.CONTENT_URI, optionally with an id appended.
 * Query parameters (caller_is_syncadapter, account_name, account_type) are accepted and ignored.
 * Like the real provider, a calendar's "visible" column defaults to 1, and deleting an event
 * deletes its reminders (deleting a calendar deletes its events). Permissions are not enforced.
 *
 * <p>onCreate seeds one visible local calendar ("Personal"), so that a device is not calendar-less:
 * CalendarDatabase.hasCalendars() then finds a visible calendar, and getCalendarId() still finds no
 * "Lotus" calendar for the user, so the app creates its own, as it would on a phone.
 *
 * <p>Register with Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar").
 */
public class CalendarProviderStub extends ContentProvider {

    private static final int CALENDARS = 0, CALENDAR_ID = 1, EVENTS = 2, EVENT_ID = 3,
            REMINDERS = 4, REMINDER_ID = 5;
    /** Table for each match code, indexed by code / 2. */
    private static final String[] TABLES = { "calendars", "events", "reminders" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = CalendarContract.AUTHORITY;
        MATCHER.addURI(a, "calendars", CALENDARS);
        MATCHER.addURI(a, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(a, "events", EVENTS);
        MATCHER.addURI(a, "events/#", EVENT_ID);
        MATCHER.addURI(a, "reminders", REMINDERS);
        MATCHER.addURI(a, "reminders/#", REMINDER_ID);
    }

    private SQLiteDatabase db;

    public CalendarProviderStub() {
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT, account_name TEXT, account_type TEXT, calendar_displayName TEXT,"
                + " calendar_color INTEGER, calendar_access_level INTEGER, ownerAccount TEXT,"
                + " calendar_timezone TEXT, sync_events INTEGER NOT NULL DEFAULT 0,"
                + " visible INTEGER NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " calendar_id INTEGER NOT NULL, title TEXT, dtstart INTEGER, dtend INTEGER,"
                + " eventTimezone TEXT, hasAlarm INTEGER NOT NULL DEFAULT 0,"
                + " accessLevel INTEGER NOT NULL DEFAULT 0,"
                + " selfAttendeeStatus INTEGER NOT NULL DEFAULT 0,"
                + " availability INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " event_id INTEGER NOT NULL, minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TRIGGER calendar_cleanup DELETE ON calendars"
                + " BEGIN DELETE FROM events WHERE calendar_id = old._id; END");
        db.execSQL("CREATE TRIGGER events_cleanup DELETE ON events"
                + " BEGIN DELETE FROM reminders WHERE event_id = old._id; END");

        ContentValues seed = new ContentValues();
        seed.put(CalendarContract.Calendars.NAME, "Personal");
        seed.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        seed.put(CalendarContract.Calendars.ACCOUNT_NAME, "Personal");
        seed.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        seed.put(CalendarContract.Calendars.OWNER_ACCOUNT, "Personal");
        seed.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        seed.put(CalendarContract.Calendars.VISIBLE, 1);
        seed.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        db.insertOrThrow("calendars", null, seed);
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /** Adds "_id = <trailing id>" to the selection when the URI names one row. */
    private static String withId(int code, Uri uri, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int code = match(uri);
        Cursor c = db.query(TABLES[code / 2], projection, withId(code, uri, selection),
                selectionArgs, null, null, sortOrder);
        if (getContext() != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        if (code % 2 == 1) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long rowId = db.insertOrThrow(TABLES[code / 2], null,
                values == null ? new ContentValues() : values);
        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        notifyChange(rowUri);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = db.update(TABLES[code / 2], values, withId(code, uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = db.delete(TABLES[code / 2], withId(code, uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        return (code % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + TABLES[code / 2];
    }
}
