/*
 * Reads and writes cycle, day, test, settings and account rows in a local SQLite database, turning
 * result rows into CycleData, CycleDayData, Test, AppUser and UserSettings objects. Each method
 * builds a SQL string with ? placeholders and fills a String array with the values in placeholder
 * order. It runs the statement through rawQuery on the connection held by LotusDatabase and closes
 * the cursor before returning. Day rows are tied to a user only through their CycleId, so lookups
 * by user and date go through a subquery on Cycle. Single-row lookups return null when nothing
 * matches, list lookups return an empty list, and the UPDATE statements sent through rawQuery
 * return nothing to the caller.
 */
package com.ix47.renvonix.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.CycleModels.CycleGlobals;
import com.ix47.renvonix.CycleModels.Test;
import com.ix47.renvonix.UserModels.AppUser;
import com.ix47.renvonix.UserModels.UserSettings;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.CursorUtil;

import java.util.ArrayList;
import java.util.Date;

public class Queries implements QueryStrings {

    /**
     * Every method reaches the raw SQLiteDatabase through this object's mSqlLiteDatabase field.
     */
    private LotusDatabase lotusDatabase;

    public Queries(Context context)
    {
        lotusDatabase = LotusDatabase.getInstance(context);
    }

    /**
     * Passes the call straight to LotusDatabase.update and returns its int result. Unlike the
     * UPDATE methods below, the caller chooses the table, the columns and the where clause.
     */
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs)
    {
        return lotusDatabase.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Finds the day with this date among all cycles owned by userId. Convert.getStringIntFromDate
     * turns the Date into the string that is bound against Day.Date. Only the first matching row
     * is used.
     */
    public CycleDayData getCycleDay(int userId, Date date)
    {
        CycleDayData cycleDay = null;
        String queryStr = "select Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay from Day "
                + "where CycleId in (select Id from Cycle c where c.UserId = ?) AND (Date = ?)";

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(userId);
        queryArgs[1] = Convert.getStringIntFromDate(date);

        // The values in queryArgs are bound to the ? placeholders in order, so index 0 is the user
        // and index 1 is the date.
        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        // moveToFirst returns false on an empty result. That leaves cycleDay null instead of
        // building an object from a cursor with no row.
        if(cursor.moveToFirst())
        {
            cycleDay = new CycleDayData(cursor);
        }

        cursor.close();

        return cycleDay;
    }

    /**
     * This is the same user-scoped lookup as the Date overload. The caller supplies the date
     * already as an int, and it is bound as its decimal string.
     */
    public CycleDayData getCycleDay(int userId, int intDate)
    {
        CycleDayData cycleDay = null;
        String queryStr = "select Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay from Day "
                + "where CycleId in (select Id from Cycle c where c.UserId = ?) AND (Date = ?)";

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(userId);
        queryArgs[1] = String.valueOf(intDate);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            cycleDay = new CycleDayData(cursor);
        }

        cursor.close();

        return cycleDay;

    }

    /**
     * Looks up one day by its primary key, with no user or cycle check. Returns null if no day has
     * this Id.
     */
    public CycleDayData getCycleDay(int dayId)
    {
        CycleDayData cycleDay = null;
        String queryStr = "select Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay from Day "
                + "where Id = ?";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(dayId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            cycleDay = new CycleDayData(cursor);
        }

        cursor.close();

        return cycleDay;

    }

    public CycleDayData getCycleDay(int userId, int year, int month, int day)
    {
        CycleDayData cycleDay = null;

        // The key is the year followed by the month and day after Convert.getZeroAdjustedInteger,
        // concatenated as strings. It is then bound against Day.Date like the other overloads.
        String dateOfDayAsInt = String.valueOf(year) + Convert.getZeroAdjustedInteger(month) + Convert.getZeroAdjustedInteger(day);

        String queryStr = "select Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay from Day "
                + "where CycleId in (select Id from Cycle c where c.UserId = ?) AND (Date = ?)";

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(userId);
        queryArgs[1] = dateOfDayAsInt;

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            cycleDay = new CycleDayData(cursor);
        }

        cursor.close();

        return cycleDay;
    }

    //Returns Id of the Cycle Containing date
    public CycleData getCycleContainingDate(int userId, int year, int month, int day)
    {
        CycleData cycle = null;

        // The date key is built the same way as in getCycleDay. It is bound twice, so a cycle
        // matches when StartDate <= date <= EndDate, with both ends inclusive.
        String dateAsInt = String.valueOf(year) + Convert.getZeroAdjustedInteger(month) + Convert.getZeroAdjustedInteger(day);

        // Only the Id column is selected, so the CycleData below is built from a one-column row.
        // If several cycles span the date, whichever row SQLite returns first is used.
        String queryStr = "SELECT Id FROM Cycle WHERE (UserId = ?) AND (StartDate <= ? AND EndDate >= ?)";

        String[] queryArgs = new String[3];
        queryArgs[0] = String.valueOf(userId);
        queryArgs[1] = dateAsInt;
        queryArgs[2] = dateAsInt;

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            cycle = new CycleData(cursor);
        }

        cursor.close();

        return cycle;

    }

    public ArrayList<CycleDayData> getCycleDays(long cycleId)
    {
        ArrayList<CycleDayData> cycleDays = new ArrayList<>();
        // Returns every day of the cycle sorted by Date ascending. A cycle with no days gives an
        // empty list.
        String queryStr = "select Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay from Day where CycleId == ? Order BY Date ASC";
        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        // The cursor starts before the first row, so moveToNext visits each row exactly once and
        // stops after the last.
        while(cursor.moveToNext())
        {
            CycleDayData cycleDay = new CycleDayData(cursor);

            cycleDays.add(cycleDay);
        }

        cursor.close();

        return cycleDays;
    }

    public CycleDayData getFirstPeriodDayForCycle(long cycleId)
    {
        CycleDayData firstPeriodDay = null;

        // Ascending Date order makes the first row the earliest day flagged IsPeriodDay. Returns
        // null when the cycle has no period day.
        String queryStr = "SELECT Id, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay, CycleId FROM Day "
                + "where CycleId = ? AND IsPeriodDay = 1 ORDER BY Date ASC";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            firstPeriodDay = new CycleDayData(cursor);
        }

        cursor.close();

        return firstPeriodDay;
    }

    public CycleDayData getLastPeriodDayForCycle(long cycleId)
    {
        CycleDayData lastPeriodDay = null;

        // This uses the same filter as getFirstPeriodDayForCycle but sorts descending, so the
        // first row is the latest period day.
        String queryStr = "SELECT Id, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay, CycleId FROM Day "
                + "where CycleId = ? AND IsPeriodDay = 1 ORDER BY Date DESC";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            lastPeriodDay = new CycleDayData(cursor);
        }

        cursor.close();

        return lastPeriodDay;
    }

    //Mark Days For Periods
    public void markDaysForPeriods(int startDayId, int endDayId, boolean isPeriod)
    {
        // Days are chosen by Id range, inclusive at both ends, not by date. For example, start 40
        // and end 44 touches Ids 40 to 44 whatever their dates, while a start greater than the end
        // matches nothing. Every day in range also gets IsFertileDay and IsPregnancyDay set to 0,
        // whether isPeriod is true or false.
        String queryStr = "UPDATE Day SET IsPeriodDay = ?, IsFertileDay = 0, IsPregnancyDay = 0 WHERE Id >= ? AND Id <= ?";

        // IsPeriodDay is stored as the integer 1 or 0.
        int ipd = 0;
        if(isPeriod)
        {
            ipd = 1;
        }

        String[] queryArgs = new String[3];

        queryArgs[0] = String.valueOf(ipd);
        queryArgs[1] = String.valueOf(startDayId);
        queryArgs[2] = String.valueOf(endDayId);

        // rawQuery only prepares the statement; SQLite executes it when the cursor is first moved.
        // The moveToFirst call below is what makes the UPDATE take effect.
        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        cursor.moveToFirst();

        cursor.close();
    }

    /**
     * Changes the Cycle Ids of specified days to the new specified cycleId
     * @param newCycleId
     * @param startDayId
     * @param endDayId
     */
    public void changeDaysCycleTo(int newCycleId, int startDayId, int endDayId)
    {
        // Moves every day whose Id lies between startDayId and endDayId, inclusive, into
        // newCycleId. Because days are picked by Id, the caller must pass the Ids that bound the
        // wanted span of days.
        String queryStr = "UPDATE Day SET CycleId = ? WHERE Id >= ? AND Id <= ?";

        String[] queryArgs = new String[3];

        queryArgs[0] = String.valueOf(newCycleId);
        queryArgs[1] = String.valueOf(startDayId);
        queryArgs[2] = String.valueOf(endDayId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        // As in markDaysForPeriods, moving the cursor is what runs the UPDATE.
        cursor.moveToFirst();

        cursor.close();
    }

    public CycleData getCycle(long cycleId)
    {
        CycleData cycle = null;

        // Returns null when no cycle has this Id.
        String queryStr = "SELECT Id, StartDate, EndDate, CycleTypeId, IsActual, CL, LP, PMLOD, CMLOD, PeriodsLength, UserId FROM Cycle where Id = ?";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            cycle = new CycleData(cursor);
        }

        cursor.close();

        return cycle;
    }

    public int getCountOfPeriodsInCycle(long cycleId)
    {
        // -1 is only a fallback. COUNT(*) always returns exactly one row, so a cycle with no
        // period days yields 0, not -1.
        int periodsCount = -1;

        // isPeriodDay differs in case from IsPeriodDay elsewhere. SQLite column names are
        // case-insensitive, so both refer to the same column.
        String queryStr = "SELECT COUNT(*) FROM Day WHERE CycleId = ? AND isPeriodDay = 1";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            periodsCount = cursor.getInt(0);
        }

        cursor.close();

        return periodsCount;
    }

    public int getCountOfDaysInCycle(long cycleId)
    {
        int cycleLength = -1;

        // Counts all Day rows of the cycle, with the same -1 fallback as getCountOfPeriodsInCycle.
        String queryStr = "SELECT COUNT(*) FROM Day WHERE CycleId = ?";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            cycleLength = cursor.getInt(0);
        }

        cursor.close();

        return cycleLength;
    }

    public ArrayList<Integer> getCycleLengthsFromPreviousCycles(int userId, int numberOfCycles)
    {
        ArrayList<Integer> cycleLengths = new ArrayList<>();

        // Returns the newest cycles first by Id, keeping only rows with IsActual 1 and a CL
        // strictly between 17 and 39, so lengths 18 through 38 pass. A cycle with CL 17 or 39 is
        // skipped and does not count toward the limit. SQLite treats a negative LIMIT as no limit.
        String queryStr = "SELECT CL FROM Cycle WHERE UserId == ? AND IsActual == 1  AND (CL > 17 AND CL < 39) Order By Id DESC Limit ?";

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(userId);
        queryArgs[1] = String.valueOf(numberOfCycles);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        while (cursor.moveToNext())
        {
            cycleLengths.add(cursor.getInt(0));
        }

        cursor.close();

        return cycleLengths;
    }

    public ArrayList<Integer> getLutealPhaseLengthsFromPreviousCycles(int userId, int numberOfCycles)
    {
        ArrayList<Integer> lutealPhaseLengths = new ArrayList<>();

        // This is the same selection as getCycleLengthsFromPreviousCycles without the CL range
        // filter. The LP of each actual cycle is returned, newest first, up to numberOfCycles
        // values.
        String queryStr = "SELECT LP FROM Cycle WHERE UserId == ? AND IsActual == 1 Order By Id DESC Limit ?";

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(userId);
        queryArgs[1] = String.valueOf(numberOfCycles);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        while (cursor.moveToNext())
        {
            lutealPhaseLengths.add(cursor.getInt(0));
        }

        cursor.close();

        return lutealPhaseLengths;
    }


    /**
     * Gets a list of IDs of day objects that have Positive Test Results
     * from a specified cycle id ordered by date
     * @param cycleId
     * @return ArrayList<Integer> of DayIds
     */
    public ArrayList<Integer> getPositiveFertilityTestDayIdsForCycle(int cycleId)
    {
        ArrayList<Integer> dayIds = new ArrayList<>();

        // The join on Day supplies the Date used for ordering, and the subquery keeps only days of
        // cycleId. A day with several matching tests appears once per test, so the same DayId can
        // occur more than once.
        String queryStr = "SELECT DayId FROM Test t JOIN Day d on t.DayId = d.Id WHERE TestTypeId = 1 AND Result = 1 AND t.DayId in " +
                "(SELECT Id FROM Day WHERE CycleId = ?) Order By d.Date ASC";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        while (cursor.moveToNext())
        {
            dayIds.add(cursor.getInt(0));
        }

        cursor.close();

        return dayIds;
    }

    public ArrayList<Integer> getPositivePregnancyTestDayIdsForCycle(int cycleId)
    {
        ArrayList<Integer> dayIds = new ArrayList<>();

        // This is the same query as the fertility version, but with TestTypeId 2. Duplicate DayIds
        // are possible in the same way.
        String queryStr = "SELECT DayId FROM Test t JOIN Day d on t.DayId = d.Id WHERE TestTypeId = 2 AND Result = 1 AND t.DayId in " +
                "(SELECT Id FROM Day WHERE CycleId = ?) Order By d.Date ASC";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        while (cursor.moveToNext())
        {
            dayIds.add(cursor.getInt(0));
        }

        cursor.close();

        return dayIds;
    }

    /**
     * Gets a list of IDs of day objects ordered by date
     * from a specified cycle id
     * @param cycleId
     * @return ArrayList<Integer> of DayIds
     */
    public ArrayList<Integer> getDayIdsForCycle(int cycleId)
    {
        ArrayList<Integer> dayIds = new ArrayList<>();

        // Returns an empty list when the cycle has no days.
        String queryStr = "select Id from Day where CycleId = ? Order BY Date ASC";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        while (cursor.moveToNext())
        {
            dayIds.add(cursor.getInt(0));
        }

        cursor.close();

        return dayIds;
    }

    public ArrayList<Integer> getPeriodLengthsFromPreviousCycles(int userId, int numberOfCycles) {
        ArrayList<Integer> periodLengths = new ArrayList<>();

        // Unlike the cycle-length and luteal-phase queries, there is no IsActual filter. The
        // PeriodsLength of every cycle of the user is returned, newest Id first.
        String queryStr = "SELECT PeriodsLength FROM Cycle WHERE UserId == ? Order By Id DESC Limit ?";

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(userId);
        queryArgs[1] = String.valueOf(numberOfCycles);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        while (cursor.moveToNext())
        {
            periodLengths.add(cursor.getInt(0));
        }

        cursor.close();

        return periodLengths;
    }

    public CycleDayData getOvulationDayInCycle(int cycleId)
    {
        CycleDayData cycleDay = null;

        // There is no ORDER BY, so if several days of the cycle carry IsOvulationDay = 1, the
        // query does not fix which one comes first.
        String queryStr = "SELECT Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay FROM Day "
                + "WHERE IsOvulationDay = 1 AND CycleId = ?";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            cycleDay = new CycleDayData(cursor);
        }

        cursor.close();

        return cycleDay;
    }

    public CycleDayData getFirstPregnancyDayInCycle(int cycleId)
    {
        CycleDayData cycleDay = null;

        // Ordering is by Id, not by Date, so the result is the pregnancy day with the lowest Id.
        String queryStr = "SELECT Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay FROM Day "
                + "WHERE IsPregnancyDay = 1 AND CycleId = ? ORDER BY Id ASC";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(cycleId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            cycleDay = new CycleDayData(cursor);
        }

        cursor.close();

        return cycleDay;
    }

    public void dayForOvulation(int dayId, boolean ovulating)
    {
        // Changes only this one day's IsOvulationDay flag. Other days in the cycle keep their
        // flags.
        String queryStr ="UPDATE Day SET IsOvulationDay = ? WHERE Id = ?";

        int ovulation = 0;
        if(ovulating)
        {
            ovulation = 1;
        }

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(ovulation);
        queryArgs[1] = String.valueOf(dayId);

        // Moving the cursor is what executes the UPDATE.
        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);
        cursor.moveToFirst();
        cursor.close();
    }

    public Date getLastModifiedDateTime()
    {
        try {
            // Only the first Configuration row is read.
            String queryStr = "SELECT LastModified FROM Configuration";

            Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, null);

            // Stays null if Configuration has no rows, and that null is still passed to
            // Convert.fromJSONDateFormat.
            String dateTime = null;

            if(cursor.moveToFirst())
            {
                dateTime = cursor.getString(0);
            }

            cursor.close();

            return Convert.fromJSONDateFormat(dateTime);
        }catch (Exception e)
        {
            // Any exception, from the query or from the date conversion, is turned into a null
            // return.
            return null;
        }

    }

    public AppUser getUser(String email, String password)
    {
        AppUser user = null;
        // Matches the email and password values exactly as passed. Returns null when no row has
        // that pair, and takes the first row if several do.
        String queryStr = "SELECT Id, Fullname, Email, Password, DateOfBirth, Country FROM AppUser " +
                "WHERE Email = ? AND Password = ?";

        String[] queryArgs = new String[2];
        queryArgs[0] = email;
        queryArgs[1] = password;

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            user = new AppUser(cursor);
        }

        cursor.close();

        return user;
    }

    public UserSettings getUserSettings(int userId)
    {
        UserSettings userSettings = null;
        // Only the first Settings row for userId is used. Returns null if the user has none.
        String queryStr = "SELECT Id, UserId, TestingFertility, TestingPregnancy, UsingReminders, AverageCycleLength, " +
                "AveragePeriodsLength, MCL, MLOD, MLP, HistoricalTimeFrame, UsingCloudBackup FROM Settings WHERE UserId = ?";

        String[] queryArgs = new String[1];
        queryArgs[0] = String.valueOf(userId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            userSettings = new UserSettings(cursor);
        }

        cursor.close();

        return userSettings;
    }

    public float getHighestTestForDay(int dayId, int testType)
    {
        float testValue = 0;

        // With no matching tests, MAX still returns one row holding NULL, which the cursor reads
        // as 0. A day without tests of this type therefore returns 0.
        String queryStr = "SELECT MAX(Value) FROM Test WHERE DayId = ? AND TestTypeId = ?";

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(dayId);
        queryArgs[1] = String.valueOf(testType);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            testValue = cursor.getFloat(0);
        }

        cursor.close();

        return testValue;
    }

    public ArrayList<CycleData> getCycles(int userId, int limit)
    {
        ArrayList<CycleData> cycleDataArray = new ArrayList<>();

        // Reads all columns, newest Id first, at most limit rows. Unlike getCyclesWithLimit, there
        // is no IsActual filter.
        String queryStr = "SELECT * FROM Cycle WHERE UserId = ? Order By Id DESC LIMIT ?";

        String[] queryArgs = new String[2];

        queryArgs[0] = String.valueOf(userId);
        queryArgs[1] = String.valueOf(limit);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        while(cursor.moveToNext())
        {
            cycleDataArray.add(new CycleData(cursor));
        }

        cursor.close();

        return cycleDataArray;
    }

    public ArrayList<CycleData> getCyclesWithLimit(int userId, int startDate, int limit, CycleGlobals.CycleDataType type) {
        ArrayList<CycleData> cycleDataArray = new ArrayList<>();

        // The switch has only a default branch, so every CycleDataType value runs the same query.
        switch (type)
        {
            default:
            {
                // Keeps actual cycles whose StartDate is on or before startDate, newest Id first,
                // at most limit rows.
                String queryStr = "SELECT * FROM Cycle where UserId = ? AND StartDate <= ? AND IsActual = 1 ORDER BY Id DESC LIMIT ?";

                String[] queryArgs = new String[3];

                queryArgs[0] = String.valueOf(userId);
                queryArgs[1] = String.valueOf(startDate);
                queryArgs[2] = String.valueOf(limit);

                Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

                while(cursor.moveToNext())
                {
                    cycleDataArray.add(new CycleData(cursor));
                }

                cursor.close();

                return cycleDataArray;
            }

        }
    }

    public ArrayList<Test> getTestsForCycle(int cycleId, int testType)
    {
        ArrayList<Test> tests = new ArrayList<>();

        // The join adds d.Date to each test row, so each Test is built with its day's date. Rows
        // come back in ascending date order.
        String queryStr = "SELECT t.Id, t.DayId, t.Result, t.Value, t.TestTypeId, d.Date FROM Test t JOIN Day d on t.DayId = d.Id WHERE d.CycleId = ? AND t.TestTypeId = ? Order By d.Date ASC";

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(cycleId);
        queryArgs[1] = String.valueOf(testType);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        while(cursor.moveToNext())
        {
            Test test = new Test(cursor);
            tests.add(test);
        }

        cursor.close();

        return tests;
    }

    public Test getHighestTestItemForDay(int dayId, int testType)
    {
        Test test = null;

        // SQLite takes the bare columns t.Id and t.Result from the row holding the MAX(Value). If
        // no test matches, it still returns one row of NULLs, so moveToFirst succeeds and a Test
        // is built from that row instead of null being returned.
        String queryStr = "SELECT MAX(Value) as Value, t.Id AS Id, t.Result FROM Test t WHERE t.DayId = ? AND t.TestTypeId = ?";

        String[] queryArgs = new String[2];
        queryArgs[0] = String.valueOf(dayId);
        queryArgs[1] = String.valueOf(testType);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);

        if(cursor.moveToFirst())
        {
            test = new Test(cursor);
        }

        cursor.close();

        return test;
    }

    public void resetPassword(String email, String password)
    {
        // Sets the password on every AppUser row with this email. An unknown email changes
        // nothing.
        String queryStr = "UPDATE AppUser SET Password = ? WHERE Email = ?";

        String[] queryArgs = new String[2];
        queryArgs[0] = password;
        queryArgs[1] = email;

        // Moving the cursor is what executes the UPDATE.
        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);
        cursor.moveToFirst();
        cursor.close();
    }

    public void updateUserSettings(int userId, boolean testingFertility, boolean testingPregnancy, boolean usingReminders,
                                   int averageCL, int averagePL, int mcl, int mlod, int mlp, int historicalTimeFrame, boolean usingCloudBackup)
    {
        String queryStr = "UPDATE Settings SET TestingFertility = ?, TestingPregnancy = ?, UsingReminders = ?, " +
                "AverageCycleLength = ?, AveragePeriodsLength = ?, MCL = ?, MLOD = ?, MLP = ?, HistoricalTimeFrame = ?, " +
                "UsingCloudBackup = ? WHERE UserId == ?";

        // Eleven placeholders are filled in the order of the SET list, with userId last for the
        // WHERE. Booleans become "1" or "0". Adding or reordering a column means shifting the
        // matching array index.
        String[] queryArgs = new String[11];
        queryArgs[0] = testingFertility? "1" : "0";
        queryArgs[1] = testingPregnancy? "1" : "0";
        queryArgs[2] = usingReminders? "1" : "0";
        queryArgs[3] = String.valueOf(averageCL);
        queryArgs[4] = String.valueOf(averagePL);
        queryArgs[5] = String.valueOf(mcl);
        queryArgs[6] = String.valueOf(mlod);
        queryArgs[7] = String.valueOf(mlp);
        queryArgs[8] = String.valueOf(historicalTimeFrame);
        queryArgs[9] = usingCloudBackup? "1" : "0";
        queryArgs[10] = String.valueOf(userId);

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, queryArgs);
        cursor.moveToFirst();
        cursor.close();
    }

    public int getRememberedUserId()
    {
        // Returns 0 when Configuration has no rows. The value is read by column name through
        // CursorUtil rather than by index.
        int userId = 0;
        String queryStr = "SELECT RememberedUserId FROM Configuration";

        Cursor cursor = lotusDatabase.mSqlLiteDatabase.rawQuery(queryStr, null);

        if(cursor.moveToFirst())
        {
            userId = CursorUtil.getInt(cursor, "RememberedUserId");
        }

        cursor.close();

        return userId;
    }

}
