/*
 * Keeps the app's own calendar in the device calendar provider and writes test reminders into it
 * as events. Construction runs checkCalendarExists, which reads the current user from UserData,
 * finds or creates that user's calendar and stores its id on the user. The calendarExists flag it
 * sets gates addReminder, deleteReminder and updateReminder, which also each check WRITE_CALENDAR
 * permission and return false when it is missing. addReminder records the new event id on the
 * TestReminder, and updateReminder and deleteReminder later find the event by that id.
 */
package com.ix47.renvonix.DatabaseOperations;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import com.ix47.renvonix.CalendarModels.CalendarDataUtils;
import com.ix47.renvonix.CycleModels.TestReminder;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Implements device calendar access and provides methods for adding, updating and removing system calendar events to provide users with reminders for tests.
 */
public class CalendarDatabase {


    //Set calendar details
    private static final String MY_ACCOUNT_NAME = "Lotus";
    /**
     * True only once a calendar has been found or created; any exception during the check resets
     * it to false.
     */
    private boolean calendarExists;
    private Activity mActivity;


    /**
     * Constructor.
     * @param activity
     */
    public CalendarDatabase(Activity activity){
        calendarExists = false;
        mActivity = activity;
        checkCalendarExists();
    }


    /**
     * Checks if calendar already exists. If not it is created.
     */
    public void checkCalendarExists(){
        try{
            calendarExists = hasCalendars();
            if(calendarExists){
                long calendarId = getCalendarId(UserData.mCurrentUser.getmEmail());
                //query was unsuccessful and no calendar was found
                if(calendarId == -1){
                    //so we create a calendar and store its id to the user object
                    Long tempId = createCalendar(UserData.mCurrentUser.getmEmail(), UserData.mCurrentUser.getmFullname());
                    UserData.mCurrentUser.setmCalendarId(tempId);
                }else{
                    UserData.mCurrentUser.setmCalendarId(calendarId);
                }
            }else{
                Long tempId = createCalendar(UserData.mCurrentUser.getmEmail(), UserData.mCurrentUser.getmFullname());
                UserData.mCurrentUser.setmCalendarId(tempId);
                calendarExists = true;
            }

        }catch(Exception e){
            calendarExists = false;
        }
    }


    /**
     * Returns true when any visible calendar exists on the device, not only this app's, and logs
     * each one's id and name; returns false when read permission is denied or no row comes back.
     */
    public boolean hasCalendars(){
        final String[] mCalendarProjection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE};
        boolean hasCalendar = false;
        try{
            ContentResolver contentResolver = mActivity.getContentResolver();
            //check if calendars exist
            if(ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED){
                Log.d("DEBUG","Either permission was denied for the use of the Calendar or there are no Calendars.");
                return false;
            }
            // Only calendars with VISIBLE = 1 are counted, in ascending _ID order.
            Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, mCalendarProjection, CalendarContract.Calendars.VISIBLE + " = 1", null, CalendarContract.Calendars._ID + " ASC");
            if(cursor.moveToFirst()){
                hasCalendar = true;
                do{
                    long id = cursor.getLong(0);
                    String displayName = cursor.getString(1);
                    Log.d("DEBUG","Id="+Long.toString(id)+" DisplayName="+displayName);
                }while(cursor.moveToNext());
                hasCalendar = true;
            }else{
                Log.d("DEBUG","No Calendars");
                hasCalendar = false;
            }
            cursor.close();
        }catch(Exception e){
            Log.d(e);
            Log.d("DEBUG","No Calendars");
        }
        return hasCalendar;
    }


    /**
     * Inserts a local, owner-access calendar whose owner account is the given email, so
     * getCalendarId can later find it, and returns the new row id.
     */
    public long createCalendar(String Email, String Name){
        ContentValues calendarDetailsToBeAdded = new ContentValues();
        calendarDetailsToBeAdded.put(CalendarContract.Calendars.ACCOUNT_NAME, MY_ACCOUNT_NAME);
        calendarDetailsToBeAdded.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendarDetailsToBeAdded.put(CalendarContract.Calendars.NAME, MY_ACCOUNT_NAME);
        calendarDetailsToBeAdded.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, MY_ACCOUNT_NAME + " for "+Name);
        calendarDetailsToBeAdded.put(CalendarContract.Calendars.CALENDAR_COLOR, 0x80EA4398);
        calendarDetailsToBeAdded.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendarDetailsToBeAdded.put(CalendarContract.Calendars.OWNER_ACCOUNT, Email);
        calendarDetailsToBeAdded.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        calendarDetailsToBeAdded.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, MY_ACCOUNT_NAME);
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        // The provider lets only a sync adapter insert calendars, so the URI carries the account
        // name, type and CALLER_IS_SYNCADAPTER flag.
        builder.appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true");

        Uri uri = mActivity.getContentResolver().insert(builder.build(), calendarDetailsToBeAdded);
        Log.d("DEBUG", "Calendar Created");
        // The provider returns a URI ending in the new calendar id, which is parsed to a long.
        return Long.valueOf(uri.getLastPathSegment());
    }



    /**
     * Matches on account name, local account type and owner email; returns the first matching _ID,
     * or -1 when nothing matches or READ_CALENDAR is not granted.
     */
    public long getCalendarId(String Email){
        final String[] mCalendarProjection = new String[]{CalendarContract.Calendars._ID};
        if(ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED){
            String selection = CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND " + CalendarContract.Calendars.OWNER_ACCOUNT + "=?";
            String[] selectionArgs = new String[] { MY_ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL, Email };
            Cursor cursor = mActivity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, mCalendarProjection, selection, selectionArgs, null);

            try {
                if (cursor.moveToFirst()) {
                    Log.d("DEBUG", "Calendar Exists");
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }


    /**
     * Builds an epoch-millisecond time in the default time zone from a 12-hour clock and the date
     * extractDateDetails gives for cycleStartDay; for example hour 8, minute 30 and amPmCycle 1
     * give 20:30 on that date.
     */
    public long setDayAndTime(int hour, int minute, int amPmCycle, int cycleStartDay){
        //Obtain the chosen date as year, month and day of month
        int[] dateDetails = new CalendarDataUtils().extractDateDetails(cycleStartDay);
        int amPm = amPmCycle != 0 ? Calendar.PM : Calendar.AM;

        //Set date with obtained day, month and year
        Calendar calendar = new GregorianCalendar(dateDetails[0], dateDetails[1]-1, dateDetails[2]);
        // HOUR is the 12-hour field, so it is combined with AM_PM; any non-zero amPmCycle means
        // PM.
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.AM_PM, amPm);
        return calendar.getTimeInMillis();
    }


    /**
     * @param newReminder
     */
    public boolean addReminder(TestReminder newReminder, long calendarId, int cycleStartDay){
        if(!calendarExists){
            return false;
        }
        if(ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            try {

                //Obtain and set exact date and time of event
                long startDate = setDayAndTime(newReminder.getmHours(), newReminder.getmMinutes(), newReminder.getmTimeOfDay(), cycleStartDay);

                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, startDate);
                // Start and end are the same instant, so the event has no duration.
                values.put(CalendarContract.Events.DTEND, startDate);
                values.put(CalendarContract.Events.TITLE, newReminder.getmMessage());
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                values.put(CalendarContract.Events.HAS_ALARM, "1");
                values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
                values.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Events.STATUS_CONFIRMED);
                values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);


                // The event id comes from the last path segment of the inserted URI and is needed
                // before the reminder row can be linked to it.
                Long eventId = Long.valueOf(mActivity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment());
                // The same ContentValues is reused for the reminder row, so the event columns must
                // be cleared first.
                values.clear();
                values.put(CalendarContract.Reminders.EVENT_ID, eventId);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                // The alert fires 5 minutes before the event start.
                values.put(CalendarContract.Reminders.MINUTES, 5);
                mActivity.getContentResolver().insert(android.provider.CalendarContract.Reminders.CONTENT_URI, values);
                newReminder.setmReferenceId(Long.toString(eventId));
                return true;
            }catch(SecurityException se){
                Log.d("Could not add reminder. ", se);
                return false;
            }
        }
        return false;
    }


    /**
     *
     * @param reminderId
     */
    public boolean deleteReminder(String reminderId){
        if(!calendarExists){
            return false;
        }

        if(ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

            String[] selectionArgs = {reminderId};
            int numberOfRowsDeleted = mActivity.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID+"=?", selectionArgs);
            return numberOfRowsDeleted > 0; //if nothing was deleted, the rows deleted are 0, so return false
        }
        return false;
    }


    /**
     * @param newReminder
     * @param cycleStartDay
     */
    public boolean updateReminder(TestReminder newReminder, int cycleStartDay){
        if(!calendarExists){
            return false;
        }
        if(ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

            //Obtain and set exact date and time of event
            long startDate = setDayAndTime(newReminder.getmHours(), newReminder.getmMinutes(), newReminder.getmTimeOfDay(), cycleStartDay);

            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startDate);
            values.put(CalendarContract.Events.DTEND, startDate);
            values.put(CalendarContract.Events.TITLE, newReminder.getmMessage());

            // The reference id must already have been set by addReminder, or no row matches and
            // false is returned.
            String[] selectionArgs = {newReminder.getmReferenceId()};
            int numberOfRowsUpdated = mActivity.getContentResolver().update(CalendarContract.Events.CONTENT_URI, values, CalendarContract.Events._ID+"=?", selectionArgs);
            return numberOfRowsUpdated > 0; //if nothing was updated, the rows updated are 0, so return false
        }
        return false;
    }
}
