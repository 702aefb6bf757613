package com.ix47.renvonix.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.UserModels.AppUser;
import com.ix47.renvonix.UserModels.DataObject;
import com.ix47.renvonix.UserModels.UserSettings;
import com.ix47.renvonix.UserModels.UserTestData;
import com.ix47.renvonix.Utilities.Log;

import java.util.ArrayList;

/**
 * This class handles copying the data from one database to another.
 */
public class LotusDataTransfer {
    /**
     * Populates the target database with the data from the source database.
     * It updates the existing data with the new data.
     * @param sourceSqLiteDatabase The database with the new data.
     * @param targetSqLiteDatabase The database with the existing data, which gets updated.
     * @return Always true.
     */
    public static boolean copyData(SQLiteDatabase sourceSqLiteDatabase, SQLiteDatabase targetSqLiteDatabase)
    {
        // Tables are merged in this order: users, cycles, days, settings, tests. Each source table
        // is read completely into a list before its target table is changed. Target tables not
        // named here are left as they are.
        writeListToDatabase(targetSqLiteDatabase, "AppUser", getUsersList(sourceSqLiteDatabase));
        writeListToDatabase(targetSqLiteDatabase, "Cycle", getCyclesList(sourceSqLiteDatabase));
        writeListToDatabase(targetSqLiteDatabase, "Day", getDaysList(sourceSqLiteDatabase));
        writeListToDatabase(targetSqLiteDatabase, "Settings", getSettingsList(sourceSqLiteDatabase));
        writeListToDatabase(targetSqLiteDatabase, "Test", getTestsList(sourceSqLiteDatabase));

        return true;
    }

    /**
     * Returns an ArrayList of all the existing users.
     * Requests a cursor from the passed database.
     * Constructs a new user object from the cursor and adds it to the ArrayList.
     * @param sqLiteDatabase The LotusDatabase containing the user data.
     * @return An ArrayList of all users that exist.
     */
    public static ArrayList<DataObject> getUsersList(SQLiteDatabase sqLiteDatabase)
    {
        // Each source row becomes a model through that model's Cursor constructor. An empty table
        // yields an empty list, which makes writeListToDatabase clear the target table.
        ArrayList<DataObject> users = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM AppUser", null);
        while(cursor.moveToNext()) {
            AppUser appUser = new AppUser(cursor);
            Log.d("Downloaded Username : ", appUser.getmFullname());
            users.add(appUser);
        }
        cursor.close();
        return users;
    }

    public static ArrayList<DataObject> getCyclesList(SQLiteDatabase sqLiteDatabase)
    {
        ArrayList<DataObject> cycles = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Cycle", null);
        while(cursor.moveToNext()) {
            CycleData cycleData = new CycleData(cursor);
            Log.d("Cycle Id: ", cycleData.getmCycleId());
            cycles.add(cycleData);
        }
        cursor.close();
        return cycles;
    }

    public static ArrayList<DataObject> getDaysList(SQLiteDatabase sqLiteDatabase)
    {
        ArrayList<DataObject> days = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Day", null);
        while(cursor.moveToNext()) {
            CycleDayData data = new CycleDayData(cursor);
            Log.d("Day Id : ", data.getmDayId());
            days.add(data);
        }
        cursor.close();
        return days;
    }

    public static ArrayList<DataObject> getSettingsList(SQLiteDatabase sqLiteDatabase)
    {
        ArrayList<DataObject> settings = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Settings", null);
        while(cursor.moveToNext()) {
            UserSettings userSettings = new UserSettings(cursor);
            Log.d("Settings Id : ", userSettings.getmUserSettingsId());
            settings.add(userSettings);
        }
        cursor.close();
        return settings;
    }

    public static ArrayList<DataObject> getTestsList(SQLiteDatabase sqLiteDatabase)
    {
        ArrayList<DataObject> tests = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Test", null);
        while(cursor.moveToNext()) {
            UserTestData userTestData = new UserTestData(cursor);
            Log.d("Test Id : ", userTestData.getId());
            tests.add(userTestData);
        }
        cursor.close();
        return tests;
    }

    /**
     * Marks all rows of the table for deletion, updates or inserts the rows of the new list
     * and then deletes the rows still marked.
     */
    public static void writeListToDatabase(SQLiteDatabase database, String tableName,
                                           ArrayList<DataObject> newList)
    {
        ContentValues deleteValues = new ContentValues();
        deleteValues.put("DeleteRow", 1);

        // First step of a mark-and-sweep merge: every row with DeleteRow 0 is set to 1. Both
        // tables need a DeleteRow column and an Id column. A row written by the loop below only
        // survives the final delete if getContentValues() puts DeleteRow back to 0.
        database.update(tableName, deleteValues, "DeleteRow = ?", new String[]{String.valueOf(0)});

        for (DataObject object : newList)
        {
            // Rows are matched on Id = getUniqueId(). A count of 0 means no row has that id, so
            // the same values are inserted instead. If two list entries share an id, the later one
            // overwrites the earlier.
            int updateCount = database.update(tableName, object.getContentValues(), "Id = ?",
                    new String[]{String.valueOf(object.getUniqueId())});
            if (updateCount < 1) {
                database.insert(tableName, null, object.getContentValues());
                Log.d("Inserted new row into Table : ", tableName);
            } else {
                Log.d("Updated row in Table : ", tableName);
            }
        }

        // Removes every row still marked, including rows that were already marked before this
        // call. With an empty newList, the whole table is emptied.
        int deleteCount = database.delete(tableName, "DeleteRow = ?", new String[]{String.valueOf(1)});

        Log.d("Total rows deleted ", deleteCount, tableName);
    }

}
