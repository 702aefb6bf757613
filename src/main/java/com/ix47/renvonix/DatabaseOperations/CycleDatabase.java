package com.ix47.renvonix.DatabaseOperations;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.CycleModels.FertilityTest;
import com.ix47.renvonix.CycleModels.PregnancyTest;
import com.ix47.renvonix.CycleModels.TestReminder;
import com.ix47.renvonix.Database.LotusDatabase;
import com.ix47.renvonix.Interfaces.LoginControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.AppUser;
import com.ix47.renvonix.UserModels.Device;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.UserModels.UserSettings;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 *
 * CycleDatabase responsible for all operations performed on LotusDatabase database
 * under normal usage. The operations are fairly well explained using method names.
 */
public class CycleDatabase
{
    /*
    Private members
     */
    private Activity mActivity; //Activity that used the database
    private LotusDatabase _Database; //Wrapper around the app's SQLite database
    /*
     Database attributes
     Defined for easy reference and prevent any typos while writing to query strings using the attribute names
     */
    public static final String ID = "Id";
    public static final String USER_ID = "UserId";
    public static final String DATE_OF_BIRTH = "DateOfBirth";
    public static final String FULLNAME = "Fullname";
    public static final String EMAIL = "Email";
    public static final String PASSWORD = "Password";
    public static final String COUNTRY = "Country";
    public static final String REMEMBERED_USER_ID = "RememberedUserId";
    public static final String TESTING_FERTILITY = "TestingFertility";
    public static final String TESTING_PREGNANCY = "TestingPregnancy";
    public static final String USING_REMINDERS = "UsingReminders";
    public static final String AVERAGE_CYCLE_LENGTH = "AverageCycleLength";
    public static final String AVERAGE_PERIODS_LENGTH = "AveragePeriodsLength";
    public static final String MCL = "MCL";
    public static final String MLOD = "MLOD";
    public static final String MLP = "MLP";
    public static final String HISTORICAL_TIMEFRAME = "HistoricalTimeFrame";
    public static final String USING_CLOUD_BACKUP = "UsingCloudBackup";
    public static final String URCTL = "URCTL";
    public static final String CYCLE_ID = "CycleId";
    public static final String FROM = "StartDate";
    public static final String TO = "EndDate";
    public static final String CYCLE_TYPE_ID = "CycleTypeId";
    public static final String IS_ACTUAL = "IsActual";
    public static final String CL = "CL";
    public static final String LP = "LP";
    public static final String PMLOD = "PMLOD";
    public static final String CMLOD = "CMLOD";
    public static final String PERIODS_LENGTH = "PeriodsLength";
    public static final String SEXUAL_ACTIVITY = "SexualActivity";
    public static final String NOTE = "Note";
    public static final String DAY_ID = "DayId";
    public static final String DATE = "Date";
    public static final String IS_PERIOD_DAY = "IsPeriodDay";
    public static final String IS_FERTILE_DAY = "IsFertileDay";
    public static final String IS_PREGNANCY_DAY = "IsPregnancyDay";
    public static final String TESTTYPEID = "TestTypeId";
    public static final String BLEED_INTENSITY = "BleedIntensity";
    public static final String IS_OVULATION_DAY = "IsOvulationDay";
    public static final String RESULT = "Result";
    public static final String VALUE = "Value";
    public static final String TEST_ID = "TestId";
    public static final String MESSAGE = "Message";
    public static final String REFERENCE_ID = "ReferenceId";
    public static final String TIME = "Time";
    public static final String REMINDER = "Reminder";
    public static final String APP_USER = "AppUser";
    public static final String SETTINGS = "Settings";
    public static final String CONFIGURATION = "Configuration";
    public static final String TEST = "Test";
    public static final String CYCLE = "Cycle";
    public static final String DAY = "Day";
    
    /*
    Attributes about the database
     */
    public static final int DATABASE_VERSION = 1; //Database version
    public static final String DATABASE_NAME = "lotusdata.sqlite3"; //Database name

    /**
     * Creates a CycleDatabase object on Activity, something which every activity that needs direct communication
     * with the database needs.
     * @param mActivity Activity that accessing the database
     */
    public CycleDatabase(Activity mActivity)
    {
        this.mActivity = mActivity;
        this._Database = LotusDatabase.getInstance(mActivity);
    }

    /**
     * Checks whether the cycle is actual.
     * @param cycleId CycleId of the cycle that is being checked.
     * @return True if the cycle is actual, false otherwise
     */
    public boolean checkIsActualCycle(int cycleId)
    {
        //Define query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        //Set table name
        qb.setTables(CYCLE);
        //Set selection args
        String str[] = new String[]{ Integer.toString(cycleId) };
        //Define select columns
        String[] cols = new String[]{ IS_ACTUAL	};
        //Query the table
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null, ID + " ASC", "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return (cols_table.getInt(0) == 1); //Return whether the cycle is actual
            }
            return false; //No such cycle
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Checks whether the customer's credentials are valid, and if so logs in the customer
     * @param email email of the customer
     * @param password password of the customer
     * @param activity activity that the method was called from
     * @return true if the user's credentials are valid and loggin in was successful, false otherwise
     */
    public boolean checkCredentials(String email, String password, Activity activity)
    {
        /*
        Typecast the Activity into LoginControl, which is an interface that we implemented to control
        showing a custom toast
         */
        LoginControl control = (LoginControl)activity;
        //Define query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        //Set table name
        qb.setTables(APP_USER);
        //Set selection args
        String str[] = new String[]{ email };
        //Don't define columns
        String[] cols = null;
        //Query the table
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, EMAIL + "=?", str, null, null, ID + " ASC");
        try
        {
            if (cols_table.moveToFirst()) //Whether there is a user with the given email address
            {
                if (cols_table.getString(3).equals(password)) //Password is correct
                {
                    //Set the actual user in the database as "current" user, which will be used as main user for later operations
                    UserData.mCurrentUser = new AppUser(cols_table.getInt(0), cols_table.getString(1),
                            cols_table.getString(2), cols_table.getString(3), cols_table.getInt(4), cols_table.getString(5));
                    //Set the settings as "current" user settings, which will be the "active" settings for the current user
                    UserData.mCurrentUserSettings = getUserSettings(cols_table.getInt(0));
                    return true;
                }
                else
                {
                    //Show a custom toast, to let the customer know about the incorrect password
                    control.showCustomToast(R.string.incorrect_password);
                    return false;
                }
            }
            else //No users for given email address
            {
                //Show a custom toast, to let the customer know about the incorrect email
                control.showCustomToast(R.string.incorrect_email);
            }
        }
        finally
        {
            cols_table.close();
        }
        return false; //By default, this method will return false
    }

    /**
     * Checks whether the specified email address is already assigned to a Lotus account
     * @param email email that's being assigned to an account
     * @return true if the email address is already used by someone and false otherwise
     */
    public boolean checkEmailExists(String email)
    {
        //Define query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        //Set table name
        qb.setTables(APP_USER);
        //Set selection args
        String str[] = new String[]{ email };
        //Don't define columns
        String[] cols = null;
        //Query the table
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, EMAIL + "=?", str, null, null, ID + " ASC");
        if (cols_table.moveToFirst()) //Email assigned to an account
        {
            cols_table.close();
            return true;
        }
        else
        {
            cols_table.close();
            return false;
        }

    }

    /**
     * Checks whether a given cycle is current or not, this is opposed to checking actual where you only know
     * that the cycle is not expected, current cycles are those that the current date exist between
     * @param cycleId CycleId of the cycle which will be checked
     * @param today integer value of today's date.
     * @return true if the given cycle is current, false otherwise
     */
    public boolean checkCycleIsCurrent(int cycleId, int today)
    {
        //Define query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        //Set table name
        qb.setTables(CYCLE);
        //Set selection args
        String str[] = new String[]{ Integer.toString(cycleId), Integer.toString(today), Integer.toString(today) };
        //Don't define columns
        String[] cols = null;
        //Query the table
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=? AND " + FROM + "<=? AND " + TO + ">=?",
                str, null, null, ID + " ASC", "1");
        if (cols_table.moveToFirst()) //Cycle exists between today, thus the cycle is current
        {
            cols_table.close();
            return true;
        }
        cols_table.close();
        return false; //By default, we return false
    }

    /**
     * Sets the given customer's information retrieved from the database as the current user and his
     * settings as the current user settings
     * @param appUserId AppUserId of the customer that is requesting to login
     */
    public void setCurrentAppUser(int appUserId)
    {
        //Define query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        //Set table name
        qb.setTables(APP_USER);
        //Set selection args
        String str[] = new String[]{ Integer.toString(appUserId) };
        //Don't define columns
        String[] cols = null;
        //Query the table
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null, ID + " ASC", "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                //Set user as current user
                UserData.mCurrentUser = new AppUser(cols_table.getInt(0), cols_table.getString(1),
                        cols_table.getString(2), cols_table.getString(3), cols_table.getInt(4), cols_table.getString(5));
                //Set settings as current user settings
                UserData.mCurrentUserSettings = getUserSettings(cols_table.getInt(0));
            }
        }
        finally
        {
            cols_table.close();
        }
    }

    public UserSettings getUserSettings(int appUserId)
    {
        //Define query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        //Set table name
        qb.setTables(SETTINGS);
        //Set selection args
        String str[] = new String[] { Integer.toString(appUserId) };
        //Don't define columns
        String[] cols = null;
        //Query the table
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=?", str, null, null, ID + " ASC");
        try
        {
            if (cols_table.moveToFirst())
            {
                return new UserSettings(cols_table.getInt(0), cols_table.getInt(1), cols_table.getInt(2) == 1,
                        cols_table.getInt(3) == 1, cols_table.getInt(4) == 1, cols_table.getInt(5), cols_table.getInt(6),
                        cols_table.getInt(7), cols_table.getInt(8), cols_table.getInt(9), cols_table.getInt(10),
                        cols_table.getInt(11) == 1);
            }
            return null; //By default, we return null
        }
        finally
        {
            cols_table.close();
        }
    }

    private int calculateMedian(ArrayList<Integer> list)
    {
        double median = 0;
        if(list.size() > 0)
        {
            int[] array = new int[list.size()];
            for(int k = 0; k < list.size(); k++)
            {
                if(list.get(k) != null)
                    array[k] = list.get(k);
            }
            Arrays.sort(array);

            if(array.length % 2 == 0) //Have to extract a midpoint value
                median = ((double) array[(array.length / 2)] + array[(array.length / 2) - 1]) / 2.0;
            else
                median = array[array.length / 2];
        }
        return (int)median;
    }

    /**
     * Gets the median luteal phase of the user's cycles that ended by the given date, limited to the
     * historical time frame of the current user settings
     * @param userId userId of the customer
     * @param today integer value of the date to compare cycle end dates to
     * @return median of the luteal phases.
     */
    public int getMLPOfAllCyclesForUser(int userId, int today)
    {
        //Prepare the arraylist which will be used to store luteal phases
        ArrayList<Integer> lengths = new ArrayList<Integer>();
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(userId), "4",
                Integer.toString(today)};
        String[] cols = new String[] { LP };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=? AND " + CYCLE_TYPE_ID + "!=? AND "
                + TO + "<=?", str, null, null, TO + " DESC", Integer.toString(UserData.mCurrentUserSettings.getmHistoricalTimeFrame()));
        if (cols_table.moveToFirst())
        {
            do
            {
                lengths.add(cols_table.getInt(0));
            }
            while (cols_table.moveToNext());
        }
        cols_table.close();
        return calculateMedian(lengths);
    }

    /**
     * Gets the median cycle length of the user's cycles that ended by the given date, limited to the
     * historical time frame of the current user settings
     * @param userId userId of the customer
     * @param today integer value of the date to compare cycle end dates to
     * @return median of the cycle lengths.
     */
    public int getMCLOfAllCyclesForUser(int userId, int today)
    {
        //Prepare the arraylist which will be used to store cycle lengths
        ArrayList<Integer> lengths = new ArrayList<Integer>();
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(userId), "4",
                Integer.toString(today)};
        String[] cols = new String[] { CL };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=? AND " + CYCLE_TYPE_ID + "!=? AND "
                + TO + "<=?", str, null, null, TO + " DESC", Integer.toString(UserData.mCurrentUserSettings.getmHistoricalTimeFrame()));
        if (cols_table.moveToFirst())
        {
            do
            {
                lengths.add(cols_table.getInt(0));
            }
            while (cols_table.moveToNext());
        }
        cols_table.close();
        return calculateMedian(lengths);
    }

    /**
     * Gets all devices stored in the database
     * @return an arraylist of all devices
     */
    public ArrayList<Device> getDevices()
    {
        //Prepare the arraylist that will be used to store the devices
        ArrayList<Device> devices = new ArrayList<Device>();
        //Start querying devices table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("Device");
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), null, null, null, null, null, ID + " ASC");
        if (cols_table.moveToFirst())
        {
            do
            {
                devices.add(new Device(cols_table.getInt(0), cols_table.getInt(1), cols_table.getInt(2),
                        cols_table.getString(3), cols_table.getString(4)));
            }
            while (cols_table.moveToNext());
        }
        cols_table.close();
        return devices;
    }

    /**
     * Gets all dayIds without period that are inside a certain cycle and come after the given date
     * @param from date of the period in integer format (yyyymmdd)
     * @param cycleId this is to identify the cycle
     * @return returns an arraylist containing all relative dayIds.
     */
    public ArrayList<Integer> getDayIdsAfterDateInCycleWithoutPeriod(int from, int cycleId)
    {
        //Prepare the arraylist which will be used to store dayIds
        ArrayList<Integer> dayIds = new ArrayList<Integer>();
        //Start querying days table, where the date is after the given date
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(from), Integer.toString(cycleId) };
        String[] cols = new String[] { ID };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, DATE + ">? AND " + CYCLE_ID + "=? AND "
                + IS_PERIOD_DAY + "=0", str, null, null, DATE + " ASC");
        if (cols_table.moveToFirst())
        {
            do
            {
                dayIds.add(cols_table.getInt(0));
            }
            while (cols_table.moveToNext());
        }
        cols_table.close();
        return dayIds;
    }

    /**
     * Gets all cycles belonging the given user that end after the given date
     * @param today integer value of the date to compare cycle end dates to
     * @param userId userId of the customer
     * @return returns an arraylist containing all relative cycleIds.
     */
    public ArrayList<Integer> getCycleIdsAfterDate(int today, int userId)
    {
        //Prepare the arraylist which will be used to store cycleIds
        ArrayList<Integer> cycleIds = new ArrayList<Integer>();
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(userId), Integer.toString(today) };
        String[] cols = new String[] { ID };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=? AND " + TO + ">?", str,
                null, null, TO + " ASC");
        if (cols_table.moveToFirst())
        {
            do
            {
                cycleIds.add(cols_table.getInt(0));
            }
            while (cols_table.moveToNext());
        }
        cols_table.close();
        return cycleIds;
    }

    /**
     * Gets all cycles that are inside the given timeframe.
     * @param userId userId of the customer
     * @return returns an arraylist containing all relative cycleIds.
     */
    public ArrayList<Integer> getCycleIdsWithDates(int userId, int to, int from)
    {
        //Prepare the arraylist which will be used to store cycleIds
        ArrayList<Integer> cycleIds = new ArrayList<Integer>();
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(userId), Integer.toString(to), Integer.toString(from) };
        String[] cols = new String[] { ID };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=? AND " + TO + "<? AND "
                + FROM + ">?", str, null, null, TO + " DESC");
        if (cols_table.moveToFirst())
        {
            do
            {
                cycleIds.add(cols_table.getInt(0));
            }
            while (cols_table.moveToNext());
        }
        cols_table.close();
        return cycleIds;
    }

    public int[] getCycleForecastingData(int cycleId)
    {
        int[] returnValue = new int[4];
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(cycleId) };
        String[] cols = new String[] { TO, CL, PMLOD, CMLOD };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str,
                null, null, ID + " ASC", "1");
        if (cols_table.moveToFirst())
        {
            returnValue[0] = cols_table.getInt(0);
            returnValue[1] = cols_table.getInt(1);
            returnValue[2] = cols_table.getInt(2);
            returnValue[3] = cols_table.getInt(3);
        }
        cols_table.close();
        return returnValue;
    }

    /**
     * Gets all cycleIds after the id given id
     * @param userId userId of the customer
     * @param cycleId the id of the cycle from which the user requested cycles to start
     * @return the arraylist of all cycleIds that has an id larger then the cycleId specified
     */
    public ArrayList<Integer> getCycleIdsAfterId(int userId, int cycleId)
    {
        //Prepare the arraylist which will be used to store cycleIds
        ArrayList<Integer> cycleIds = new ArrayList<Integer>();
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(userId), "4",
                Integer.toString(cycleId) };
        String[] cols = new String[] { ID };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=? AND " + CYCLE_TYPE_ID +
                "!=? AND " + ID + ">?", str,
                null, null, ID + " ASC");
        if (cols_table.moveToFirst())
        {
            do
            {
                cycleIds.add(cols_table.getInt(0));
            }
            while (cols_table.moveToNext());
        }
        cols_table.close();
        return cycleIds;
    }

    /**
     * Gets all calculated and actual cycles of the customer, in form of a CycleData object
     * @param userId userId of the customer that is being checked
     * @param to integer date in the form (yyyymmdd)
     * @return arraylist containing all CycleData objects
     */
    public ArrayList<CycleData> getAllCycles(int userId, int to)
    {
        //Prepare the arraylist which will be used to store cycles
        ArrayList<CycleData> cycles = new ArrayList<CycleData>();
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(userId), "4",
                Integer.toString(to)};
        String[] cols = new String[] { ID, CL, PMLOD, CMLOD };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=? AND " + CYCLE_TYPE_ID + "!=? AND "
                + FROM + "<=?", str,
                null, null, FROM + " DESC");
        if (cols_table.moveToFirst())
        {
            do
            {
                cycles.add(new CycleData(cols_table.getInt(0), cols_table.getInt(1), cols_table.getInt(2), cols_table.getInt(3)));
            }
            while (cols_table.moveToNext());
        }
        cols_table.close();
        return cycles;
    }

    /**
     * Gets the current cycle id of the user, the latest cycle that starts on or before today's date.
     * @param userId id of the user in question
     * @return cycleId of the current cycle, -1 if there is none
     */
    public int getCurrentCycleId(int userId)
    {
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(userId), Convert.getStringIntFromDate(new Date()) };
        String[] cols = new String[] { ID };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=? AND " + FROM + "<=?", str,
                null, null, FROM + " DESC");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return -1;
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets the actual CycleData object which identified by cycleId, this uses all indexes of database objects.
     * @param cycleId cycleId of the CycleData in question
     * @return CycleData object regarding the cycleId given
     */
    public CycleData getCycleDataById(int cycleId)
    {
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(cycleId) };
        String[] cols = new String[] { ID, USER_ID, FROM, TO, CYCLE_TYPE_ID, IS_ACTUAL, CL, LP, PMLOD, CMLOD,
            PERIODS_LENGTH };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str,
                null, null, FROM + " DESC");
        if (cols_table.moveToFirst())
        {
            CycleData cd = new CycleData(cols_table);
            cols_table.close();
            return cd;
        }
        cols_table.close();
        return null;
    }

    /**
     * Method used to get the latest cycle of the user
     * @param userId id of the user in question
     * @return cycleId of the cycle with the highest id
     */
    public int getLastCycleId(int userId)
    {
        //Start querying cycles table of the given user
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(userId) };
        String[] cols = new String[] { ID };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=?", str,
                null, null, ID + " DESC", "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return 0;
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets the length of a given cycle
     * @param cycleId cycleId of the cycle in question
     * @return the length of cycle
     */
    public int getCycleLength(int cycleId)
    {
        //Start querying cycles table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[]{ Integer.toString(cycleId) };
        String[] cols = new String[] { CL };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null, ID + " ASC", "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return 0; //By default the length of cycle is returned as 0
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets all CycleDayData object that belongs to given cycle
     * @param cycleId cycle of the cycle that will be used to query days
     * @return arraylist containing all CycleDayData objects
     */
    public ArrayList<CycleDayData> getCycleDays(int cycleId)
    {
        //Prepare the arraylist that will be used to store days
        ArrayList<CycleDayData> days = new ArrayList<CycleDayData>();
        //Start querying days table of the given cycle
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[]{ Integer.toString(cycleId) };
        String[] cols = new String[] { ID, CYCLE_ID, DATE };
        Cursor dayCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, CYCLE_ID + "=?", str, null, null, ID + " ASC");
        if (dayCursor.moveToFirst())
        {
            do
            {
                days.add(new CycleDayData(dayCursor.getInt(0), dayCursor.getInt(1), dayCursor.getInt(2)));
            }
            while (dayCursor.moveToNext());
        }
        dayCursor.close();
        return days;
    }

    /**
     * Gets the starting date of the selected cycle
     * @param cycleId cycle that will be checked
     * @return integer object in the form yyyymmdd representing starting date of cycle
     */
    public int getCycleStartDate(int cycleId)
    {
        //Start querying cycles table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[]{ Integer.toString(cycleId) };
        String[] cols = new String[] { FROM };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null, ID + " ASC", "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return 0; //By default, the starting date of cycle is 0
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets information regarding whether the cycle is actual or predicted
     * @param cycleId cycle that's being checked
     * @return id of the cycle type as querying table
     */
    public int getCycleTypeIdForCycle(int cycleId)
    {
        //Start querying cycles table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[]{ Integer.toString(cycleId) };
        String[] cols = new String[] { CYCLE_TYPE_ID };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null, ID + " ASC", "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return 0;
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets the cycleId of the user's cycle that ends on the given date
     * @param date integer value date to be checked in the form (yyyymmdd)
     * @param userId of the customer
     * @return cycleId of the cycle that had the given date as it's end date, 0 if there is none
     */
    public int getCycleIdWithEndDate(int date, int userId)
    {
        //Start querying cycle table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(date), Integer.toString(userId) };
        String[] cols = new String[] { ID };
        Cursor cycleCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, TO + "=? AND " +
                USER_ID + "=?", str, null, null, ID + " ASC", "1");
        if (cycleCursor.moveToFirst())
        {
            int cycleId = cycleCursor.getInt(0);
            cycleCursor.close();
            return cycleId;
        }
        cycleCursor.close();
        return 0;
    }

    /**
     * Gets the first cycleId that ends later then the given day's date
     * @param date integer value date to be checked in the form (yyyymmdd)
     * @param userId of the customer
     * @return cycleId of the first cycle ending after the given date, 0 if there is none
     */
    public int getCycleIdFirstCycleIdWithLaterEndDate(int date, int userId)
    {
        //Start querying cycle table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(date), Integer.toString(userId) };
        String[] cols = new String[] { ID };
        Cursor cycleCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, TO + ">? AND " + USER_ID + "=?",
                str, null, null, ID + " ASC", "1");
        if (cycleCursor.moveToFirst())
        {
            int cycleId = cycleCursor.getInt(0);
            cycleCursor.close();
            return cycleId;
        }
        cycleCursor.close();
        return 0;
    }

    /**
     * Gets the shortest and longest cycle lengths among the cycles of a given user, excluding cycles of type 4
     * @param userId id of the user in question
     * @return an array that contains two int values, the first one represents the shortest and the second one represents
     * the longest cycle
     */
    public int[] getShortestandLongestCycleLength(int userId)
    {
        int[] cycleLength = new int[2];
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(userId), "4" };
        String[] cols = new String[] { CL };
        Cursor cycleCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, USER_ID + "=? AND " + CYCLE_TYPE_ID
                + "!=?", str, null, null, CL + " ASC");
        if (cycleCursor.moveToFirst())
        {
            cycleLength[0] = cycleCursor.getInt(0);
        }
        if (cycleCursor.moveToLast())
        {
            cycleLength[1] = cycleCursor.getInt(0);
        }
        cycleCursor.close();
        return cycleLength;
    }

    /**
     * Gets the starting date of the cycle
     * @param cycleId cycleId to be queried for
     * @return integer object in the form (yyyymmdd) representing cycle's start date
     */
    public int getCycleFromDate(int cycleId)
    {
        //Start querying cycles table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[]{ Integer.toString(cycleId) };
        String[] cols = new String[] { FROM };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str,
                null, null, ID + " ASC", "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return 0;
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets the id and start date of the cycle, if it exists.
     * @param cycleId cycleId of the cycle in question
     * @return returns an array containing the id and the start date of the requested cycle
     */
    public int[] getCycleIdAndFrom(int cycleId)
    {
        int[] firstDay = new int[2];
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[] { Integer.toString(cycleId) };
        String[] cols = new String[] { ID, FROM };
        Cursor cycleCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null,
                ID + " ASC", "1");
        if (cycleCursor.moveToFirst())
        {
            firstDay[0] = cycleCursor.getInt(0);
            firstDay[1] = cycleCursor.getInt(1);
            cycleCursor.close();
            return firstDay;
        }
        cycleCursor.close();
        return firstDay;
    }

    /**
     * Gets the dayId and cycleId of a day given its date
     * @param date integer object in the format (yyyymmdd) and among current cycle dates
     * @param userId userId of the user that will be checked
     * @return an array containing dayId and cycleId of the requesting day
     */
    public int[] getDayIdAndCycleIdWithDate(int date, int userId)
    {
        int[] dayDetails = new int[2];
        //Start querying tables according to dates, we are querying day
        String se[] = new String[] { Integer.toString(userId), Integer.toString(date), Integer.toString(date),
                Integer.toString(date)};
        Cursor dayCursor = _Database.getInnerSqlLiteDatabase().rawQuery("SELECT d." + ID + ", d." + CYCLE_ID + " FROM [" + DAY +
                "] d INNER JOIN [" + CYCLE +"] c ON d." + CYCLE_ID + "=c." + ID + " WHERE c." + USER_ID + "=? AND c." +
                TO + ">=? AND c." + FROM + "<=? AND d." + DATE + "=?", se);
        if (dayCursor.moveToFirst())
        {
            dayDetails[0] = dayCursor.getInt(0);
            dayDetails[1] = dayCursor.getInt(1);
        }
        dayCursor.close();
        return dayDetails;
    }

    /**
     * Gets the cycleId of the CycleDay with dayId
     * @param dayId dayId of the day which will be checked
     * @return cycleId of the day checked
     */
    public int getCycleDayCycleId(int dayId)
    {
        //Start querying days table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[]{ Integer.toString(dayId) };
        String[] cols = new String[] { CYCLE_ID };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null, ID + " ASC", "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return 0; //By default, we return 0
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets the new dayId for the ovulation day, it's used when changing IsOvulationDay in CycleDayData
     * @param cycleId cycle that the day belongs
     * @param newOvulationDay number of day that will be a new ovulation. e.g. third day of the cycle
     * @return real dayId of the day that will be new ovulation day
     */
    private int getNewOvulationDayId(int cycleId, int newOvulationDay)
    {
        //Start querying tables according to dates, we are querying day
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(cycleId) };
        String[] cols = new String[] { ID };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, CYCLE_ID + "=?", str, null, null, DATE + " ASC");
        if (ideCursor.moveToFirst())
        {
            int dayId = 0;
            int nthDay = 0;
            do
            {
                nthDay++;
                if (nthDay == newOvulationDay)
                {
                    dayId = ideCursor.getInt(0);
                }
            }
            //Find the nth day from the beginning of period
            while (ideCursor.moveToNext() && nthDay != newOvulationDay);
            ideCursor.close();
            return dayId;
        }
        ideCursor.close();
        return 0; //By default we return 0 for this method
    }

    /**
     * Gets position on the cycle days that is created dayId belongs to
     * @param cycleId cycleId of the cycle being checked
     * @param dayId dayId of the day whose position is being looked for
     * @return Integer object representing position of day in cycle
     */
    public int getDayPositionInCycle(int cycleId, int dayId)
    {
        //Start querying tables according to dates, we are querying day
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(cycleId) };
        String[] cols = new String[] { ID };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, CYCLE_ID + "=?", str, null, null, DATE + " ASC");
        if (ideCursor.moveToFirst())
        {
            int dayPosition = 0;
            int viewedDay = 0;
            do
            {
                viewedDay = ideCursor.getInt(0);
                dayPosition++;
            }
            //Find the day
            while (ideCursor.moveToNext() && viewedDay != dayId);
            ideCursor.close();
            return dayPosition;
        }
        ideCursor.close();
        return 0; //By default we return 0 for this method
    }

    /**
     * Gets all days without period belonging to the given cycle, which are before the provided date
     * @param cycleId cycle that the day will belong to
     * @param date date object that will be used in comparing days
     * @return arraylist containing all days before given date, arraylist will not contain any days
     * if there are no days before the specified date
     */
    public ArrayList<Integer> getDayIdsWithoutPeriodBeforeDate(int cycleId, int date)
    {
        //Prepare the arraylist that will be used to store dayIds
        ArrayList<Integer> DayIds = new ArrayList<Integer>();
        //Start querying tables according to day's date
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(cycleId), Integer.toString(date), "0" };
        String[] cols = new String[] { ID };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, CYCLE_ID + "=? AND " + DATE + "<? AND " +
                IS_PERIOD_DAY + "=?", str, null, null, ID + " ASC");
        if (ideCursor.moveToFirst())
        {
            do
            {
                DayIds.add(ideCursor.getInt(0));
            }
            while (ideCursor.moveToNext());
        }
        ideCursor.close();
        return DayIds;
    }

    /**
     * Gets all period days belonging to the given cycle, which are after the provided date
     * @param cycleId cycle that the day will belong to
     * @param date start date object that will be used in comparing days
     * @return arraylist containing all days which are after from the given date
     */
    public ArrayList<Integer> getDayIdsWithPeriodAfterDate(int cycleId, int date)
    {
        //Prepare the arraylist that will be used to store dayIds
        ArrayList<Integer> DayIds = new ArrayList<Integer>();
        //Start querying tables according to day's date
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(cycleId), Integer.toString(date), "1" };
        String[] cols = new String[] { ID };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, CYCLE_ID + "=? AND " +
                DATE + ">? AND " + IS_PERIOD_DAY + "=?", str, null, null, ID + " ASC");
        if (ideCursor.moveToFirst())
        {
            do
            {
                DayIds.add(ideCursor.getInt(0));
            }
            while (ideCursor.moveToNext());
        }
        ideCursor.close();
        return DayIds;
    }

    /**
     * Gets the CycleDayData objects of the given cycle with their day flags
     * @param cycleId cycle id of all the days that will be retrieved
     * @return ArrayList of CycleDayData, including all days of corresponding cycle
     */
    public ArrayList<CycleDayData> getCycleDayAndData(int cycleId)
    {
        //Prepare the arraylist that will be used to store the days
        ArrayList<CycleDayData> CycleDayData = new ArrayList<com.ix47.renvonix.CycleModels.CycleDayData>();
        //Start querying tables according to dates, we are querying cycle day data
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(cycleId) };
        String[] cols = new String[] { ID, DATE, IS_FERTILE_DAY, IS_PREGNANCY_DAY, IS_PERIOD_DAY, IS_OVULATION_DAY };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, CYCLE_ID + "=?", str, null, null, ID + " ASC");
        if (ideCursor.moveToFirst())
        {
            do
            {
                com.ix47.renvonix.CycleModels.CycleDayData cycleDay;
                cycleDay = new com.ix47.renvonix.CycleModels.CycleDayData(ideCursor.getInt(0), ideCursor.getInt(1),
                        ideCursor.getInt(2) == 1, ideCursor.getInt(3) == 1, ideCursor.getInt(4) == 1, ideCursor.getInt(5) == 1);
                CycleDayData.add(cycleDay);
            }
            while (ideCursor.moveToNext());
        }
        ideCursor.close();
        return CycleDayData;
    }

    /**
     * Gets all CycleDay object and each day's data objects for given cycleId in form of an arraylist
     * @param cycleId cycle id of all the days that will be retrieved
     * @return ArrayList of CycleDayData, including all days of corresponding cycle
     */
    public ArrayList<CycleDayData> getCycleDayObjects(int cycleId)
    {
        //Prepare the arraylist that will be used to store the days
        ArrayList<CycleDayData> CycleDayObjectData = new ArrayList<CycleDayData>();
        //Start querying tables according to dates, we are querying cycle day data
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(cycleId) };
        String[] cols = new String[] { ID, DATE, SEXUAL_ACTIVITY, NOTE, IS_PERIOD_DAY, IS_FERTILE_DAY,
            IS_PREGNANCY_DAY, BLEED_INTENSITY, IS_OVULATION_DAY };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, CYCLE_ID + "=?", str, null, null, ID + " ASC");
        if (ideCursor.moveToFirst())
        {
            do
            {
                com.ix47.renvonix.CycleModels.CycleDayData dayObject;
                dayObject = new com.ix47.renvonix.CycleModels.CycleDayData(ideCursor.getInt(0), ideCursor.getInt(1),
                        ideCursor.getInt(2) == 1, ideCursor.getString(3), ideCursor.getInt(4) == 1,
                        ideCursor.getInt(5) == 1, ideCursor.getInt(6) == 1, ideCursor.getInt(7), ideCursor.getInt(8) == 1);
                CycleDayObjectData.add(dayObject);
            }
            while (ideCursor.moveToNext());
        }
        ideCursor.close();
        return CycleDayObjectData;
    }

    /**
     * Gets the CycleDayData.IsPeriodDay status of the given date
     * @param date date of the day which is being checked for period status
     * @param cycleId cycleId of the cycle which the day belongs to
     * @return boolean value as true if the day is a period day and false otherwise
     */
    public boolean getPeriodStatusOnDate(int date, int cycleId)
    {
        //Start querying tables according to dates, we are querying cycle day
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(date), Integer.toString(cycleId) };
        String[] cols = new String[] { IS_PERIOD_DAY };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, DATE + "=? AND " + CYCLE_ID +
                "=?", str, null, null, ID + " ASC", "1");
        if (ideCursor.moveToFirst())
        {
            boolean returnValue = ideCursor.getInt(0) == 1;
            ideCursor.close();
            return returnValue;
        }
        ideCursor.close();
        return false; //By default we return false for this method
    }

    /**
     * Gets the CycleDayData object, given its id
     * @param dayId id of the requested day
     * @return CycleDayData object with the given dayId, if exists
     */
    public CycleDayData getCycleDayObject(int dayId)
    {
        //Start querying tables according to dates, we are querying day
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(dayId) };
        String[] cols = new String[] { ID, CYCLE_ID, DATE, SEXUAL_ACTIVITY, NOTE, IS_PERIOD_DAY, IS_FERTILE_DAY, IS_PREGNANCY_DAY,
            BLEED_INTENSITY, IS_OVULATION_DAY };
        Cursor cddCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null, ID + " ASC", "1");
        if (cddCursor.moveToFirst())
        {
            CycleDayData cdd;
            do
            {
                cdd = new CycleDayData(cddCursor);
            }
            while (cddCursor.moveToNext());
            cddCursor.close();
            return cdd;
        }
        cddCursor.close();
        return null; //We return null if we there are no days with the given dayId
    }

    /**
     * Gets the overriding test result for the specified day: 1 if any test of the type has result 1,
     * otherwise the result of the oldest test, or 2 when there are no tests
     * @param dayId dayId for the particular day
     * @param testTypeId testTypeId for the test type
     * @return the overriding result for the given dayId
     */
    public int getOverridingTestResult(int dayId, int testTypeId)
    {
        //Start querying tables according to dates, we are querying day
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TEST);
        String str[] = new String[] { Integer.toString(dayId), Integer.toString(testTypeId) };
        String[] cols = new String[] { RESULT };
        Cursor readCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, DAY_ID + "=? AND " + TESTTYPEID + "=?",
                str, null, null, ID + " DESC", null);
        int tr = 2; //Will hold the overriding result
        try
        {
            while (readCursor.moveToNext() && tr != 1)
            {
                tr = readCursor.getInt(0);
            }
        }
        finally
        {
            readCursor.close();
        }
        return tr;
    }

    /**
     * Gets an arraylist of FertilityTest object, which have the specific dayId
     * @param dayId day id that the fertility tests belong to
     * @return arraylist containing all fertility tests, that belong to the day
     */
    public ArrayList<FertilityTest> getFertilityTests(int dayId)
    {
        //Prepare the arraylist that will be used to store fertilityTests
        ArrayList<FertilityTest> fertilityTests = new ArrayList<FertilityTest>();
        //Start querying tables according to dates, we are querying day
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TEST);
        String str[] = new String[] { Integer.toString(dayId), "1" };
        String[] cols = new String[] { ID, RESULT, VALUE };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, DAY_ID + "=? AND " + TESTTYPEID + "=?", str, null, null, ID + " ASC");
        try
        {
            if (ideCursor.moveToFirst())
            {
                do
                {
                    fertilityTests.add(new FertilityTest(ideCursor.getInt(0), ideCursor.getInt(1), ideCursor.getDouble(2)));
                    FertilityTest ft = fertilityTests.get(fertilityTests.size() - 1);
                    ft.setmTestReminder(getTestReminder(ft.getmTestId()));
                }
                while (ideCursor.moveToNext());
            }
        }
        finally
        {
            ideCursor.close();
        }
        return fertilityTests;
    }

    /**
     * Gets an arraylist of PregnancyTest object, which have the specific dayId
     * @param dayId day id that the pregnancy tests belong to
     * @return arraylist containing all pregnancy tests, that belong to the day
     */
    public ArrayList<PregnancyTest> getPregnancyTests(int dayId)
    {
        //Prepare the arraylist that will be used to store pregnancy tests
        ArrayList<PregnancyTest> pregnancyTests = new ArrayList<PregnancyTest>();
        //Start querying tables according to dates, we are querying day
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TEST);
        String str[] = new String[] { Integer.toString(dayId), "2" };
        String[] cols = new String[] { ID, RESULT, VALUE };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, DAY_ID + "=? AND " + TESTTYPEID + "=?", str, null, null, ID + " ASC");
        try
        {
            if (ideCursor.moveToFirst())
            {
                do
                {
                    pregnancyTests.add(new PregnancyTest(ideCursor.getInt(0), ideCursor.getInt(1), ideCursor.getDouble(2)));
                    PregnancyTest pt = pregnancyTests.get(pregnancyTests.size() - 1);
                    pt.setmTestReminder(getTestReminder(pt.getmTestId()));
                }
                while (ideCursor.moveToNext());
            }
        }
        finally
        {
            ideCursor.close();
        }
        return pregnancyTests;
    }

    /**
     * Gets the TestReminder object from database by its reminderId, which is the database index)
     * @param reminderId id of the reminder that will be queried
     * @return TestReminder if found reminder with given id, null otherwise
     */
    public TestReminder getReminder(int reminderId)
    {
        //Start querying Reminder table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(REMINDER);
        String str[] = new String[] { Integer.toString(reminderId) };
        Cursor readCursor = qb.query(_Database.getInnerSqlLiteDatabase(), null, ID + "=?", str, null, null, ID + " ASC", "1");
        if (readCursor.moveToFirst())
        {
            TestReminder tr = new TestReminder(readCursor.getInt(0), readCursor.getInt(1),
                    readCursor.getString(2), readCursor.getInt(3), readCursor.getString(4));
            readCursor.close();
            return tr;
        }
        readCursor.close();
        return null; //By default we return null
    }

    /**
     * Gets the TestReminder from the database with given testId
     * @param testId testId of the TestReminder
     * @return TestReminder belonging to the test id, if exists
     */
    public TestReminder getTestReminder(int testId)
    {
        //Start querying Reminder table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(REMINDER);
        String str[] = new String[] { Integer.toString(testId) };
        Cursor  readCursor = qb.query(_Database.getInnerSqlLiteDatabase(), null, TEST_ID + "=?", str, null, null, ID + " ASC", "1");
        if (readCursor.moveToFirst())
        {
            TestReminder tr = new TestReminder(readCursor.getInt(0), readCursor.getInt(1),
                    readCursor.getString(2), readCursor.getInt(3), readCursor.getString(4));
            readCursor.close();
            return tr;
        }
        readCursor.close();
        return null; //By default we return null
    }

    /**
     * Gets the cycle's PMLOD value
     * @param cycleId cycleId of the cycle in question
     * @return integer representing PMLOD for the cycle
     */
    public int getCyclePMLOD(int cycleId)
    {
        //Start querying cycles table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[]{ Integer.toString(cycleId) };
        String[] cols = new String[] { PMLOD };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null,
                null, "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return 0;
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets the cycle's CMLOD value
     * @param cycleId cycleId of the cycle in question
     * @return integer representing CMLOD for the cycle
     */
    public int getCycleCMLOD(int cycleId)
    {
        //Start querying cycles table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CYCLE);
        String str[] = new String[]{ Integer.toString(cycleId) };
        String[] cols = new String[] { CMLOD };
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), cols, ID + "=?", str, null, null,
                null, "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return 0;
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets the remembered user's user id
     * @return integer with remembered user id
     */
    public int getRememberedUserId()
    {
        //Start querying configuration table
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CONFIGURATION);
        Cursor cols_table = qb.query(_Database.getInnerSqlLiteDatabase(), null, null, null, null, null, null, "1");
        try
        {
            if (cols_table.moveToFirst())
            {
                return cols_table.getInt(0);
            }
            return 0; //By default, we return 0 meaning that there's no user information saved
        }
        finally
        {
            cols_table.close();
        }
    }

    /**
     * Gets information about the latest day of the cycle with a positive fertility test.
     * @param cycleId cycleId of the cycle which will be checked
     * @return integers representing: dayId of the latest positive day, the days after that day, the days up to
     * and including that day, and total days inside cycle
     */
    public int[] getLatestPositiveTestDayDetails(int cycleId)
    {
        int totalDays = 0;
        int viewedDays = 0;
        int positiveDayId = 0;
        //Start querying tables according to dates, we are querying cycle day data
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(DAY);
        String str[] = new String[] { Integer.toString(cycleId) };
        String[] cols = new String[] { ID };
        Cursor ideCursor = qb.query(_Database.getInnerSqlLiteDatabase(), cols, CYCLE_ID + "=?", str, null, null, ID + " DESC");
        try
        {
            if (ideCursor.moveToFirst())
            {
                totalDays = ideCursor.getCount();
                boolean found = false;
                do
                {
                    viewedDays++;
                    int day = ideCursor.getInt(0);
                    if (getOverridingTestResult(day, 1) == 1)
                    {
                        positiveDayId = day;
                        found = true;
                    }
                }
                //Walk back from the latest day until a positive day is found
                while (ideCursor.moveToNext() && !found);
            }
        }
        finally
        {
            ideCursor.close();
        }
        return new int[] { positiveDayId, viewedDays - 1, totalDays - viewedDays + 1, totalDays };
    }

    /**
     * Inserts an AppUser into the database and returns it after its new id assigned
     * @param au AppUser to be insterted into the database
     * @return AppUser with an index provided by the database
     */
    public AppUser addAppUser(AppUser au)
    {
        ContentValues cv = new ContentValues();
        cv.put(FULLNAME, au.getmFullname());
        cv.put(EMAIL, au.getmEmail());
        cv.put(PASSWORD, au.getmPassword());
        cv.put(DATE_OF_BIRTH, au.getmDateOfBirth());
        cv.put(COUNTRY, au.getmCountry());
        int _appUserId = (int)_Database.getInnerSqlLiteDatabase().insert(APP_USER, null, cv);
        au.setmAppUserId(_appUserId);
        return au;
    }

    public UserSettings addUserSettings(UserSettings us)
    {
        ContentValues cv = new ContentValues();
        cv.put(USER_ID, us.getmAppUserId());
        cv.put(TESTING_FERTILITY, (us.issTestingFertility()? 1 : 0));
        cv.put(TESTING_PREGNANCY, (us.issTestingPregnancy()? 1 : 0));
        cv.put(USING_REMINDERS, (us.issUsingReminders()? 1 : 0));
        cv.put(AVERAGE_CYCLE_LENGTH, us.getmAverageCycleLength());
        cv.put(AVERAGE_PERIODS_LENGTH, us.getmAveragePeriodLength());
        cv.put(MCL, us.getmMCL());
        cv.put(MLOD, us.getmMLOD());
        cv.put(MLP, us.getmMLP());
        cv.put(HISTORICAL_TIMEFRAME, us.getmHistoricalTimeFrame());
        cv.put(USING_CLOUD_BACKUP, (us.issUsingCloudBackup()? 1 : 0));
        int userSettingsId = (int)_Database.getInnerSqlLiteDatabase().insert(SETTINGS, null, cv);
        us.setmUserSettingsId(userSettingsId);
        return us;

    }

    /**
     * Inserts a FertilityTest object into the database and returns it after its assigning index from the database
     * @param testObj FertilityTest object to be insterted into the database
     * @return FertilityTest object with assigned index from the database
     */
    public FertilityTest addFertilityTest(FertilityTest testObj)
    {
        ContentValues ctv = new ContentValues();
        ctv.put(DAY_ID, testObj.getmDayId());
        ctv.put(RESULT, testObj.getmTestResult().ordinal());
        ctv.put(VALUE, testObj.getmValue());
        ctv.put(TESTTYPEID, testObj.getmTestTypeId());
        int testId = (int)_Database.getInnerSqlLiteDatabase().insert(TEST, null, ctv);
        testObj.setmTestId(testId);
        return testObj;
    }

    /**
     * Inserts a PregnancyTest object into the database and returns it after its assigning index from the database
     * @param testObj PregnancyTest object to be insterted into the database
     * @return PregnancyTest object with assigned index from the database
     */
    public PregnancyTest addPregnancyTest(PregnancyTest testObj)
    {
        ContentValues ctv = new ContentValues();
        ctv.put(DAY_ID, testObj.getmDayId());
        ctv.put(RESULT, testObj.getmTestResult().ordinal());
        ctv.put(VALUE, testObj.getmValue());
        ctv.put(TESTTYPEID, testObj.getmTestTypeId());
        int testId = (int)_Database.getInnerSqlLiteDatabase().insert(TEST, null, ctv);
        testObj.setmTestId(testId);
        return testObj;
    }

    /**
     * Inserts a TestReminder object into the database and returns it after its assigning index from the database
     * @param trObj TestReminder object to be insterted into the database
     * @return TestReminder object with assigned index from the database
     */
    public TestReminder addReminder(TestReminder trObj)
    {
        ContentValues ctv = new ContentValues();
        ctv.put(TEST_ID, trObj.getmTestId());
        ctv.put(MESSAGE, trObj.getmMessage());
        ctv.put(TIME, trObj.getmCompressedTime());
        ctv.put(REFERENCE_ID, trObj.getmReferenceId());
        int reminderId = (int)_Database.getInnerSqlLiteDatabase().insert(REMINDER, null, ctv);
        trObj.setmReminderId(reminderId);
        return trObj;
    }

    /**
     * Inserts CycleDayData object into the database and returns it after its assigning index from the database
     * @param cycleDayData CycleDayData object that will be inserted into the database
     * @return CycleDayData object with correct index assigned
     */
    public CycleDayData addDay(CycleDayData cycleDayData)
    {
        ContentValues ctv = new ContentValues();
        ctv.put(CYCLE_ID, cycleDayData.getmCycleId());
        ctv.put(DATE, cycleDayData.getmDate());
        ctv.put(SEXUAL_ACTIVITY, cycleDayData.issSexuallyActiveDay() ? 1 : 0);
        ctv.put(NOTE, cycleDayData.getmNotes());
        ctv.put(IS_PERIOD_DAY, cycleDayData.issPeriodDay() ? 1 : 0);
        ctv.put(IS_FERTILE_DAY, cycleDayData.issFertileDay() ? 1 : 0);
        ctv.put(IS_PREGNANCY_DAY, cycleDayData.issPregnancyDay() ? 1 : 0);
        ctv.put(BLEED_INTENSITY, cycleDayData.getmBleedIntensity().ordinal());
        ctv.put(IS_OVULATION_DAY, cycleDayData.issOvulationDay() ? 1 : 0);
        int dayId = (int)(_Database.getInnerSqlLiteDatabase().insert(DAY, null, ctv));
        cycleDayData.setmDayId(dayId);
        return cycleDayData;
    }

    /**
     * Inserts CycleData object into the database that contains the given cycle start and end date
     * @param cycleData CycleData object which will be inserted
     * @return CycleData object with assigned id
     */
    public CycleData addCycle(CycleData cycleData)
    {
        ContentValues ctdb = new ContentValues();
        ctdb.put(USER_ID, cycleData.getmUserId());
        ctdb.put(FROM, cycleData.getmStartDate());
        ctdb.put(TO, cycleData.getmEndDate());
        ctdb.put(CYCLE_TYPE_ID, cycleData.getmCycleType().ordinal());
        ctdb.put(IS_ACTUAL, cycleData.issActual());
        ctdb.put(CL, cycleData.getmCL());
        ctdb.put(LP, cycleData.getmLP());
        ctdb.put(PMLOD, cycleData.getmPMLOD());
        ctdb.put(CMLOD, cycleData.getmCMLOD());
        ctdb.put(PERIODS_LENGTH, cycleData.getmPeriodsLength());
        int cycleId = (int)(_Database.getInnerSqlLiteDatabase().insert(CYCLE, null, ctdb));
        cycleData.setmCycleId(cycleId);
        return cycleData;
    }

    /*
    The methods for updating values are trivial as well, for updating we just execute update statements
    with requested values
     */
    public void updateCycleActual(int cycleId, boolean isActual)
    {
        ContentValues cv = new ContentValues();
        cv.put(IS_ACTUAL, isActual ? 1 : 0);
        String[] str = new String[] { Integer.toString(cycleId) };
        _Database.getInnerSqlLiteDatabase().update(CYCLE, cv, ID + "=?", str);
    }

    public void updatePeriodStatus(int dayId, boolean isPeriodDay, int intensity)
    {
        ContentValues cv = new ContentValues();
        cv.put(IS_PERIOD_DAY, isPeriodDay ? 1 : 0);
        cv.put(BLEED_INTENSITY, intensity);
        String[] str = new String[] { Integer.toString(dayId) };
        _Database.getInnerSqlLiteDatabase().update(DAY, cv, ID + "=?", str);
    }

    public void updateSexualActivityStatus(int dayId, boolean isSexuallyActive)
    {
        ContentValues cv = new ContentValues();
        cv.put(SEXUAL_ACTIVITY, isSexuallyActive ? 1 : 0);
        String[] str = new String[] { Integer.toString(dayId) };
        _Database.getInnerSqlLiteDatabase().update(DAY, cv, ID + "=?", str);
    }

    public void updateBleedIntensity(int dayId, int intensity)
    {
        ContentValues cv = new ContentValues();
        cv.put(BLEED_INTENSITY, intensity);
        String[] str = new String[] { Integer.toString(dayId) };
        _Database.getInnerSqlLiteDatabase().update(DAY, cv, ID + "=?", str);
    }

    public void updateTest(int testId, int result)
    {
        ContentValues cv = new ContentValues();
        cv.put(RESULT, result);
        String[] str = new String[] { Integer.toString(testId) };
        _Database.getInnerSqlLiteDatabase().update(TEST, cv, ID + "=?", str);
    }

    public void updateFertilityStatus(int dayId, int testResult)
    {
        ContentValues cv = new ContentValues();
        cv.put(IS_FERTILE_DAY, testResult);
        String[] str = new String[] { Integer.toString(dayId) };
        _Database.getInnerSqlLiteDatabase().update(DAY, cv, ID + "=?", str);
    }

    public void updatePregnancyStatus(int dayId, int testResult)
    {
        ContentValues cv = new ContentValues();
        cv.put(IS_PREGNANCY_DAY, testResult);
        String[] str = new String[] { Integer.toString(dayId) };
        _Database.getInnerSqlLiteDatabase().update(DAY, cv, ID + "=?", str);
    }

    public void updateMeterValue(int testId, double value)
    {
        ContentValues cv = new ContentValues();
        cv.put(VALUE, value);
        String[] str = new String[] { Integer.toString(testId) };
        _Database.getInnerSqlLiteDatabase().update(TEST, cv, ID + "=?", str);
    }

    public void updateReminder(int reminderId, int compressedTime, String message)
    {
        ContentValues cv = new ContentValues();
        cv.put(TIME, compressedTime);
        cv.put(MESSAGE, message);
        String[] str = new String[] { Integer.toString(reminderId) };
        _Database.getInnerSqlLiteDatabase().update(REMINDER, cv, ID + "=?", str);
    }

    public void updateNotes(int dayId, String notes)
    {
        ContentValues cv = new ContentValues();
        cv.put(NOTE, notes);
        String[] str = new String[] { Integer.toString(dayId) };
        _Database.getInnerSqlLiteDatabase().update(DAY, cv, ID + "=?", str);
    }

    public void updateCycleDates(int cycleId, int startDate, int endDate)
    {
        ContentValues cv = new ContentValues();
        if (startDate != 0)
        {
            cv.put(FROM, startDate);
        }
        if (endDate != 0)
        {
            cv.put(TO, endDate);
        }
        String[] str = new String[] { Integer.toString(cycleId) };
        _Database.getInnerSqlLiteDatabase().update(CYCLE, cv, ID + "=?", str);
    }

    public void updateCycleLength(int cycleId, int cycleLength)
    {
        ContentValues cv = new ContentValues();
        cv.put(CL, cycleLength);
        String[] str = new String[] { Integer.toString(cycleId) };
        _Database.getInnerSqlLiteDatabase().update(CYCLE, cv, ID + "=?", str);
    }

    public void updateCycleDayFromForecast(CycleDayData cdd)
    {
        ContentValues cv = new ContentValues();
        cv.put(CYCLE_ID, cdd.getmCycleId());
        cv.put(IS_PERIOD_DAY, cdd.issPeriodDay() ? 1 : 0);
        cv.put(IS_FERTILE_DAY, cdd.issFertileDay() ? 1 : 0);
        cv.put(IS_PREGNANCY_DAY, cdd.issPregnancyDay() ? 1 : 0);
        cv.put(BLEED_INTENSITY, cdd.getmBleedIntensity().ordinal());
        cv.put(IS_OVULATION_DAY, cdd.issOvulationDay() ? 1 : 0);
        String[] str = new String[] { Integer.toString(cdd.getmDayId()) };
        _Database.getInnerSqlLiteDatabase().update(DAY, cv, ID + "=?", str);
    }

    public void updateCycleDayCycleId(int dayId, int cycleId)
    {
        ContentValues cv = new ContentValues();
        cv.put(CYCLE_ID, cycleId);
        String[] str = new String[] { Integer.toString(dayId) };
        _Database.getInnerSqlLiteDatabase().update(DAY, cv, ID + "=?", str);
    }

    public void updateRememberedUserId(int userId)
    {
        ContentValues cv = new ContentValues();
        cv.put(REMEMBERED_USER_ID, userId);
        _Database.getInnerSqlLiteDatabase().update(CONFIGURATION, cv, null, null);
    }

    public void updateCyclePMLOD(int cycleId, int pmlod)
    {
        ContentValues cv = new ContentValues();
        cv.put(PMLOD, pmlod);
        String[] str = new String[] { Integer.toString(cycleId) };
        _Database.getInnerSqlLiteDatabase().update(CYCLE, cv, ID + "=?", str);
    }

    public void updateCycleCMLOD(int cycleId, int cmlod)
    {
        ContentValues cv = new ContentValues();
        cv.put(CMLOD, cmlod);
        String[] str = new String[] { Integer.toString(cycleId) };
        _Database.getInnerSqlLiteDatabase().update(CYCLE, cv, ID + "=?", str);
    }

    public void updateCycleLP(int cycleId, int lp)
    {
        ContentValues cv = new ContentValues();
        cv.put(LP, lp);
        String[] str = new String[] { Integer.toString(cycleId) };
        _Database.getInnerSqlLiteDatabase().update(CYCLE, cv, ID + "=?", str);
    }

    public void updateAppUser(AppUser appUser)
    {
        ContentValues cv = new ContentValues();
        cv.put(FULLNAME, appUser.getmFullname());
        cv.put(EMAIL, appUser.getmEmail());
        cv.put(DATE_OF_BIRTH, appUser.getmDateOfBirth());
        cv.put(PASSWORD, appUser.getmPassword());
        cv.put(COUNTRY, appUser.getmCountry());
        String[] str = new String[] { Integer.toString(appUser.getmAppUserId()) };
        _Database.getInnerSqlLiteDatabase().update(APP_USER, cv, ID + "=?", str);
    }

    public void updateRemindersSetting(int appUserId, boolean usingReminders, int today, int testTypeId)
    {
        //Collect the tests from today onwards, optionally only of the given type
        String query;
        String[] qargs;
        ArrayList<TestReminder> dates = new ArrayList<TestReminder>();
        if (usingReminders)
        {
            query = "SELECT t." + ID + ", t." + TESTTYPEID + ", d." + DATE + " FROM [" + TEST + "] t INNER JOIN [" + DAY +
                    "] d ON t." + DAY_ID + "=d." + ID + " INNER JOIN [" + CYCLE + "] c ON d." + CYCLE_ID + "=c." +
                    ID + " WHERE c." + USER_ID + "=? AND c." + TO + ">=? AND " + DATE + ">=?";
            if (testTypeId == 0)
            {
                qargs = new String[] { Integer.toString(appUserId), Integer.toString(today),
                        Integer.toString(today) };
            }
            else
            {
                query += " AND t." + TESTTYPEID + "=?";
                qargs = new String[] { Integer.toString(appUserId), Integer.toString(today),
                        Integer.toString(today), Integer.toString(testTypeId) };
            }
            Cursor cursor = _Database.getInnerSqlLiteDatabase().rawQuery(query, qargs);
            try
            {
                if (cursor.moveToFirst())
                {
                    //To add a test reminder, we must firstly get the real date
                    do
                    {
                        //Create a test reminder object
                        TestReminder tr;
                        if (cursor.getInt(1) == 1)
                        {
                            //If it's fertility test, we take fertility messages
                            tr = new TestReminder(cursor.getInt(0), 7,
                                    0, 0, mActivity.getString(R.string.take_fertility_test));
                        }
                        else
                        {
                            //If it's pregnancy test, we take pregnancy messages
                            tr = new TestReminder(cursor.getInt(0), 7,
                                    0, 0, mActivity.getString(R.string.take_pregnancy_test));
                        }
                        CalendarDatabase mCalendarDatabase = new CalendarDatabase(mActivity);
                        if (mCalendarDatabase.addReminder(tr, UserData.mCurrentUser.getmCalendarId(),
                                cursor.getInt(2)))
                        {
                            //Add each date to the dates list, which will be used to insert only these reminders and no more
                            dates.add(tr);
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
            finally
            {
                cursor.close();
            }
            ContentValues cv = new ContentValues();
            //Store the reminders that were added to the calendar
            for (int i = 0; i < dates.size(); i++)
            {
                cv.put(TEST_ID, dates.get(i).getmTestId());
                cv.put(MESSAGE, dates.get(i).getmMessage());
                cv.put(TIME, dates.get(i).getmCompressedTime());
                cv.put(REFERENCE_ID, dates.get(i).getmReferenceId());
                long reminderId = _Database.getInnerSqlLiteDatabase().insert(REMINDER, null, cv);
                dates.get(i).setmReminderId((int) reminderId);
                cv.clear();
            }
            //Change settings if it's needed
            if (testTypeId == 0)
            {
                cv.put(USING_REMINDERS, usingReminders ? 1 : 0);
                String[] str = new String[] { Integer.toString(appUserId) };
                _Database.getInnerSqlLiteDatabase().update(SETTINGS,cv, USER_ID + "=?", str);
            }
        }
        else
        {
            //Get reminders only from today
            String sr = "SELECT r." + ID + ", r." + REFERENCE_ID + " FROM [" + REMINDER + "] r INNER JOIN ["
                    + TEST + "] t ON r." + TEST_ID + "=t." + ID + " INNER JOIN [" + DAY + "] d ON t." +
                    DAY_ID + "=d." + ID + " INNER JOIN [" + CYCLE + "] c ON d." + CYCLE_ID + "=c." +
                    ID + " WHERE c." + USER_ID + "=? AND c." + TO + ">=? AND d." + DATE + ">=?";
            if (testTypeId == 0)
            {
                qargs = new String[] { Integer.toString(appUserId), Integer.toString(today),
                        Integer.toString(today) };
            }
            else
            {
                sr += " AND t." + TESTTYPEID + "=?";
                qargs = new String[]{ Integer.toString(appUserId), Integer.toString(today),
                        Integer.toString(today),  Integer.toString(testTypeId) };
            }
            //Get all reminders which are from today onwards
            Cursor mReminderCursor = _Database.getInnerSqlLiteDatabase().rawQuery(sr, qargs);
            try
            {
                if (mReminderCursor.moveToFirst())
                {
                    do
                    {
                        TestReminder tr = new TestReminder(mReminderCursor.getInt(0), mReminderCursor.getString(1));
                        dates.add(tr);
                        Log.d("DEBUG", "Id=" + mReminderCursor.getInt(0) + " Ref=" + mReminderCursor.getString(1));
                    }
                    while (mReminderCursor.moveToNext());
                }
            }
            finally
            {
                mReminderCursor.close();
            }
            for (TestReminder tr : dates)
            {
                //Firstly remove from database, as we don't need to read after
                String[] str = new String[]{ Integer.toString(tr.getmReminderId()) };
                _Database.getInnerSqlLiteDatabase().delete(REMINDER, ID + "=?", str);
                //Delete from calendar database
                CalendarDatabase calendar = new CalendarDatabase(mActivity);
                calendar.deleteReminder(tr.getmReferenceId());
            }
            //Change settings if it's needed
            if (testTypeId == 0)
            {
                ContentValues cv = new ContentValues();
                cv.put(USING_REMINDERS, usingReminders ? 1 : 0);
                String[] str = new String[]{ Integer.toString(appUserId) };
                _Database.getInnerSqlLiteDatabase().update(SETTINGS, cv, USER_ID + "=?", str);
            }
        }
    }

    public void updateTestingFertilitySetting(int appUserId, boolean testingFertility, int today)
    {
        ArrayList<FertilityTest> fTests = new ArrayList<FertilityTest>();
        ArrayList<Integer> dates = new ArrayList<Integer>();
        if (testingFertility)
        {
            //Firstly we have to query for all following fertility days that hold no fertility test yet
            String str[] = new String[] { "1", Integer.toString(appUserId), Integer.toString(today), "1" };
            Cursor cycleDayCursor = _Database.getInnerSqlLiteDatabase().rawQuery("SELECT d." + ID + ", d." + DATE + " FROM [" + DAY +
                    "] d INNER JOIN [" + CYCLE + "] c ON d." + CYCLE_ID + "=c." + ID + " WHERE d." +
                    IS_FERTILE_DAY + "=? AND c." + USER_ID + "=? AND c." + TO + ">=? AND d." + ID + " NOT IN (SELECT " +
                    DAY_ID + " FROM [" + TEST + "] WHERE " + TESTTYPEID + "=?)", str);
            try
            {
                if (cycleDayCursor.moveToFirst())
                {
                    do
                    {
                        //Prepare a fertility test for each fertility day
                        FertilityTest mFertilityTest = new FertilityTest(cycleDayCursor.getInt(0), 0, 0.0, 1);
                        fTests.add(mFertilityTest);
                        dates.add(cycleDayCursor.getInt(1));
                    }
                    while (cycleDayCursor.moveToNext());
                }
            }
            finally
            {
                cycleDayCursor.close();
            }
            for (int i = 0; i < fTests.size(); i++)
            {
                //Add each fertility day in here
                FertilityTest ft = fTests.get(i);
                ContentValues cv = new ContentValues();
                cv.put(DAY_ID, ft.getmDayId());
                cv.put(RESULT, ft.getmTestResult().ordinal());
                cv.put(VALUE, ft.getmValue());
                cv.put(TESTTYPEID, ft.getmTestTypeId());
                int testId = (int)_Database.getInnerSqlLiteDatabase().insert(TEST, null, cv);
                ft.setmTestId(testId);
            }
            ContentValues cv = new ContentValues();
            cv.put(TESTING_FERTILITY, testingFertility ? 1 : 0);
            String[] whereArgs = new String[] { Integer.toString(appUserId) };
            _Database.getInnerSqlLiteDatabase().update(SETTINGS,cv, USER_ID + "=?", whereArgs);
            if (UserData.mCurrentUserSettings.issUsingReminders())
            {
                updateRemindersSetting(appUserId, true, today, 1);
            }
        }
        else
        {
            //Delete reminders from now onwards
            updateRemindersSetting(appUserId, false, today, 1);
            //Delete all fertility tests from today onwards
            String str[] = new String[] { Integer.toString(appUserId), Integer.toString(today), Integer.toString(today),
                    "1" };
            _Database.getInnerSqlLiteDatabase().execSQL("DELETE FROM [" + TEST + "] WHERE [" +
                    ID + "] in ( SELECT t." + ID + " FROM [" + TEST + "] t INNER JOIN [" + DAY +
                    "] d ON t." + DAY_ID + "=d." + ID + " INNER JOIN [" + CYCLE + "] c ON d." + CYCLE_ID +
                    "=c." + ID + " WHERE c." + USER_ID + "=? AND c." + TO + ">=? AND d." + DATE + ">=? AND t."
                    + TESTTYPEID + "=? )", str);
            //Change settings while being at it
            ContentValues cv = new ContentValues();
            cv.put(TESTING_FERTILITY, testingFertility ? 1 : 0);
            String[] whereArgs = new String[] { Integer.toString(appUserId) };
            _Database.getInnerSqlLiteDatabase().update(SETTINGS,cv, USER_ID + "=?", whereArgs);
        }

    }

    public void updateTestingPregnancySetting(int appUserId, boolean testingPregnancy, int today)
    {
        ArrayList<PregnancyTest> pTests = new ArrayList<PregnancyTest>();
        ArrayList<Integer> dates = new ArrayList<Integer>();
        if (testingPregnancy)
        {
            //Firstly we have to query for all following pregnancy days that hold no pregnancy test yet
            String str[] = new String[] { "1", Integer.toString(appUserId), Integer.toString(today), "2" };
            Cursor cycleDayCursor = _Database.getInnerSqlLiteDatabase().rawQuery("SELECT d." + ID + ", d." + DATE + " FROM [" + DAY +
                    "] d INNER JOIN [" + CYCLE + "] c ON d." + CYCLE_ID + "=c." + ID + " WHERE d." +
                    IS_PREGNANCY_DAY + "=? AND c." + USER_ID + "=? AND c." + TO + ">=? AND d." + ID + " NOT IN (SELECT " +
                    DAY_ID + " FROM [" + TEST + "] WHERE " + TESTTYPEID + "=?)", str);
            try
            {
                if (cycleDayCursor.moveToFirst())
                {
                    do
                    {
                        //Prepare a pregnancy test for each pregnancy day
                        PregnancyTest mPregnancyTest = new PregnancyTest(cycleDayCursor.getInt(0), 0, 0.0, 2);
                        pTests.add(mPregnancyTest);
                        dates.add(cycleDayCursor.getInt(1));
                    }
                    while (cycleDayCursor.moveToNext());
                }
            }
            finally
            {
                cycleDayCursor.close();
            }
            for (int i = 0; i < pTests.size(); i++)
            {
                //Add each pregnancy day in here
                PregnancyTest pt = pTests.get(i);
                ContentValues cv = new ContentValues();
                cv.put(DAY_ID, pt.getmDayId());
                cv.put(RESULT, pt.getmTestResult().ordinal());
                cv.put(VALUE, 0);
                cv.put(TESTTYPEID, pt.getmTestTypeId());
                int testId = (int)_Database.getInnerSqlLiteDatabase().insert(TEST, null, cv);
                pt.setmTestId(testId);
            }
            ContentValues cv = new ContentValues();
            cv.put(TESTING_PREGNANCY, testingPregnancy ? 1 : 0);
            String[] whereArgs = new String[] { Integer.toString(appUserId) };
            _Database.getInnerSqlLiteDatabase().update(SETTINGS,cv, USER_ID + "=?", whereArgs);
            if (UserData.mCurrentUserSettings.issUsingReminders())
            {
                updateRemindersSetting(appUserId, true, today, 2);
            }
        }
        else
        {
            //Delete reminders from now onwards
            updateRemindersSetting(appUserId, false, today, 2);
            String str[] = new String[] { Integer.toString(appUserId), Integer.toString(today), Integer.toString(today),
                    "2" };
            //Delete all pregnancy tests from today onwards
            _Database.getInnerSqlLiteDatabase().execSQL("DELETE FROM [" + TEST + "] WHERE [" +
                    ID + "] in ( SELECT t." + ID + " FROM [" + TEST + "] t INNER JOIN [" + DAY +
                    "] d ON t." + DAY_ID + "=d." + ID + " INNER JOIN [" + CYCLE + "] c ON d." + CYCLE_ID +
                    "=c." + ID + " WHERE c." + USER_ID + "=? AND c." + TO + ">=? AND d." + DATE + ">=? AND t."
                    + TESTTYPEID + "=? )", str);
            //Change settings while being at it
            ContentValues cv = new ContentValues();
            cv.put(TESTING_PREGNANCY, testingPregnancy ? 1 : 0);
            String[] whereArgs = new String[] { Integer.toString(appUserId) };
            _Database.getInnerSqlLiteDatabase().update(SETTINGS,cv, USER_ID + "=?", whereArgs);
        }

    }

    public void removeOvulationDay(int cycleId)
    {
        ContentValues cvOne = new ContentValues();
        cvOne.put(IS_OVULATION_DAY, "0");
        String str[] = new String[]{ Integer.toString(cycleId), "1" };
        _Database.getInnerSqlLiteDatabase().update(DAY, cvOne, CYCLE_ID + "=? AND " + IS_OVULATION_DAY + "=?", str);
    }

    public void setOvulationDay(int cycleId, int newOvulationDay)
    {
        ContentValues cvTwo = new ContentValues();
        cvTwo.put(IS_OVULATION_DAY, "1");
        String[] strTwo = new String[] { Integer.toString(getNewOvulationDayId(cycleId, newOvulationDay)) };
        _Database.getInnerSqlLiteDatabase().update(DAY, cvTwo, ID + "=?", strTwo);
    }

    public void updateHistoricalTimeFrame(int settingsId, int historicalTimeFrame)
    {
        ContentValues cv = new ContentValues();
        cv.put(HISTORICAL_TIMEFRAME, historicalTimeFrame);
        String[] str = new String[] { Integer.toString(settingsId) };
        _Database.getInnerSqlLiteDatabase().update(SETTINGS, cv, ID + "=?", str);
    }

    public void updateCloudBackupSetting(int settingsId, int usingCloudBackup)
    {
        ContentValues cv = new ContentValues();
        cv.put(USING_CLOUD_BACKUP, usingCloudBackup);
        String[] str = new String[] { Integer.toString(settingsId) };
        _Database.getInnerSqlLiteDatabase().update(SETTINGS, cv, ID + "=?", str);
    }

    public void deleteReminder(int reminderId)
    {
        String[] str = new String[] { Integer.toString(reminderId )};
        _Database.getInnerSqlLiteDatabase().delete(REMINDER, ID + "=" + "?", str);
    }

    public void deleteTest(int testId)
    {
        String[] str = new String[] { Integer.toString(testId) };
        _Database.getInnerSqlLiteDatabase().delete(TEST, ID + "=" + "?", str);
    }

    public void deleteDay(int dayId)
    {
        String[] str = new String[] { Integer.toString(dayId) };
        _Database.getInnerSqlLiteDatabase().delete(DAY, ID + "=" + "?", str);
    }

    public boolean deleteAllData(int appUserId)
    {
        ArrayList<String> referenceIds = new ArrayList<String>();
        String str[] = new String[] { Integer.toString(appUserId) };
        Cursor cycleCursor = _Database.getInnerSqlLiteDatabase().rawQuery("SELECT r." + REFERENCE_ID +
                " FROM [" + REMINDER + "] r INNER JOIN [" + TEST + "] t ON r." + TEST_ID + "=t." + ID +
                " INNER JOIN [" + DAY + "] d ON t." + DAY_ID + "=d." + ID + " INNER JOIN [" + CYCLE +
                "] c ON d." + CYCLE_ID + "=c." + ID + " AND c." + USER_ID + "=?", str);
        try
        {
            while (cycleCursor.moveToNext())
            {
                referenceIds.add(cycleCursor.getString(0));
            }
        }
        catch (Exception ex)
        {
            Log.d("Error while deleting all reminders.", ex.getMessage());
            return false;
        }
        finally
        {
            cycleCursor.close();
        }
        CalendarDatabase cal = new CalendarDatabase(mActivity);
        for (int i = 0; i < referenceIds.size(); i++)
        {
            cal.deleteReminder(referenceIds.get(i));
        }
        {
            try
            {
                //Fire all delete queries consequently
                String[] str1 = new String[] { Integer.toString(appUserId) };
                _Database.getInnerSqlLiteDatabase().execSQL("DELETE FROM [" + REMINDER + "] WHERE [" +
                        ID + "] in ( SELECT r." + ID + " FROM [" + REMINDER + "] r INNER JOIN [" + TEST +
                        "] t ON r." + TEST_ID + "=t." + ID + " INNER JOIN [" + DAY + "] d ON t." + DAY_ID +
                        "=d." + ID + " INNER JOIN [" + CYCLE + "] c ON d." + CYCLE_ID + "=c." + ID + " WHERE c." +
                        USER_ID + "=? )", str1);
                String[] str2 = new String[] { Integer.toString(appUserId) };
                _Database.getInnerSqlLiteDatabase().execSQL("DELETE FROM [" + TEST + "] WHERE [" + ID
                        + "] in ( SELECT t." + ID + " FROM [" + TEST + "] t INNER JOIN [" + DAY + "] d ON t." +
                        DAY_ID + "=d." + ID + " INNER JOIN [" + CYCLE + "] c ON d." + CYCLE_ID + "=c." + ID +
                        " WHERE c." + USER_ID + "=? )", str2);
                String[] str3 = new String[] { Integer.toString(appUserId) };
                _Database.getInnerSqlLiteDatabase().execSQL("DELETE FROM [" + DAY + "] WHERE [" + ID + "]" +
                        " in ( SELECT d." + ID + " FROM [" + DAY + "] d INNER JOIN [" + CYCLE + "] c ON d." +
                        CYCLE_ID + "=c." + ID + " WHERE c." + USER_ID + "=? )", str3);
                String[] str4 = new String[] { Integer.toString(appUserId) };
                _Database.getInnerSqlLiteDatabase().execSQL("DELETE FROM [" + CYCLE + "] WHERE [" +
                        USER_ID + "]=?", str4);

            }
            catch (Exception ex)
            {
                Log.d("Error while deleting all data.", ex.getMessage());
                return false;
            }
        }
        return true;
    }

}
