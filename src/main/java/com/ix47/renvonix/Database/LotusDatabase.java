package com.ix47.renvonix.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.ix47.renvonix.R;
import com.ix47.renvonix.Utilities.ErrorUtil;
import com.ix47.renvonix.Utilities.Log;
import com.ix47.renvonix.Utilities.LotusLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * This class keeps database open during the life of the app.
 * It needs to be initialised so we need a static variable for the
 * database and a static method, getInstance() that initialises it.
 *
 */
public class LotusDatabase
{
    /**
     * The database instance
     */
    protected static LotusDatabase _Instance = null;

    /**
     * The database file name
     */
    private static final String DATABASE_NAME = "lotusdata.sqlite3";

    /**
     * The database file version
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The file name of the downloaded database
     */
    private static final String TEMP_DATABASE_NAME = "copylotusdata.sqlite3";
    /**
     * The database opened through DatabaseHelper
     */
    protected SQLiteDatabase mSqlLiteDatabase;

    /**
     * The app context
     */
    protected Context mContext;

    /**
     * This method returns the instance of the database i.e. the initialised database.
     * @param context The app context
     * @return The opened database, or null if it could not be opened
     */
    public static LotusDatabase getInstance(Context context)
    {
        // _Instance is assigned before open(). If open() throws, it is cleared again, so this call
        // returns null and the next one tries to open the database again.
        if(LotusDatabase._Instance == null) {
            LotusLog log = new LotusLog(context, LotusDatabase.class.getName(),
                    LogItem.ErrorCode.Database);
            try {
                LotusDatabase._Instance = new LotusDatabase(context);
                LotusDatabase._Instance.open();
            } catch (Exception exp) {
                LotusDatabase._Instance = null;
                log.logDirectlyToFile(ErrorUtil.getMethodName(Thread.currentThread()),
                        "Could not open ESM database.", LogItem.ErrorLevel.Error,
                        ErrorUtil.getStackTrace(Thread.currentThread()));
            }
        }
        return _Instance;
    }

    private LotusDatabase(Context context)
    {
        this.mContext = context;
    }

    public LotusDatabase open()
    {
        // The bundled file has to be in place before SQLiteOpenHelper opens DATABASE_NAME.
        // Otherwise the helper would create an empty file, and DatabaseHelper.onCreate adds no
        // tables to it.
        copyDatabase();
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        this.mSqlLiteDatabase = databaseHelper.getWritableDatabase();
        Log.d("mSqlLiteDatabase is null ", mSqlLiteDatabase == null);
        return this;
    }

    public SQLiteDatabase getInnerSqlLiteDatabase() {
        return mSqlLiteDatabase;
    }

    private void copyDatabase()
    {
        try
        {
            File databaseFile = mContext.getDatabasePath(DATABASE_NAME);
            File dbFolder = new File(databaseFile.getParent());
            // On a fresh install the databases folder may not exist yet, and FileOutputStream
            // cannot create the file without it.
            dbFolder.mkdir();

            // An existing file is never overwritten, so the raw resource only seeds a first
            // install.
            if(!databaseFile.exists())
            {
                Log.d("Database doesn't already exist, hence copy a new one.");
                InputStream inputStream = mContext.getResources().openRawResource(R.raw.lotusdata);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                FileOutputStream outputStream = new FileOutputStream(databaseFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

                try {
                    int currentByte = bufferedInputStream.read();
                    while (currentByte != -1) {
                        bufferedOutputStream.write(currentByte);
                        currentByte = bufferedInputStream.read();
                    }
                } finally {
                    bufferedOutputStream.close();
                    bufferedInputStream.close();
                }
            }
        }
        catch(Exception exp) {
            // Only the copy throws here. A partly written file is deleted and open() fails, so the
            // next getInstance copies the bundled database again.
            Log.d(exp.toString());
            mContext.getDatabasePath(DATABASE_NAME).delete();
            throw new RuntimeException(exp);
        }
    }

    public static byte[] getCopyOfDatabase(Context context)
    {
        byte[] byteArray = null;
        try
        {
            File databaseFile = context.getDatabasePath(DATABASE_NAME);
            // Returns null if the file is missing or any read throws.
            if(databaseFile.exists())
            {
                FileInputStream inputStream = new FileInputStream(databaseFile);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                byteArray = new byte[bufferedInputStream.available()];
                bufferedInputStream.read(byteArray);
                bufferedInputStream.close();
            }
        }
        catch(Exception exp) {
            Log.d(exp.toString());
        }

        return byteArray;
    }

    public static boolean replaceDatabase(Context context, byte[] rawData)
    {
        try
        {
            Log.d("Attempting to replace the local database.");
            Log.d("Server Database in bytes", rawData);

            File oldFileDir = context.getDatabasePath(DATABASE_NAME);
            File newFileDir;

            Log.d("Old file name: ", oldFileDir.getAbsolutePath());

            File tempFileDir = context.getDatabasePath(TEMP_DATABASE_NAME);
            Log.d("Temporary file name: ", tempFileDir.getAbsolutePath());

            // Clearing _Instance makes the next getInstance open a new helper on the rewritten
            // file. The old SQLiteDatabase is closed first, as its file is deleted below.
            if (_Instance != null && _Instance.mSqlLiteDatabase != null)
                _Instance.close();
            _Instance = null;

            // Delete the existing database file
            boolean isDeleted = oldFileDir.delete();

            // New bytes are written only if the old file was deleted. Otherwise the method returns
            // false and writes nothing.
            if(isDeleted) {
                Log.d("Renamed the local database to temp file name.");
                // This is the same path as oldFileDir, so the server bytes take the deleted file's
                // place.
                newFileDir = context.getDatabasePath(DATABASE_NAME);
                Log.d("New file name: ", newFileDir.getAbsolutePath());

                // Write the new database from the server on the file
                FileOutputStream outputStream = new FileOutputStream(newFileDir);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                bufferedOutputStream.write(rawData);
                bufferedOutputStream.flush();
                bufferedOutputStream.close();

                newFileDir.setReadable(true);
                boolean succesful = newFileDir.setWritable(true);
                if(succesful)
                    Log.d("Changed the new database to allow writting.");
                else
                    Log.d("Could not allow writting on the new database file.");

                Log.d("Finished writing the new database.");

                Log.d("Deleted the old local database.");

                if (newFileDir.exists()) {
                    Log.d("The new file does exist.");
                    Log.d("Can read the new database: ", newFileDir.canRead());
                    Log.d("Can write to new database: ", newFileDir.canWrite());
                } else
                    Log.d("The new file does NOT exist.");
                // Returns true once the bytes are written, whatever setWritable reported.
                return true;
            }
            else
                Log.d("Something went wrong, could not rename the existing database file.");

            return false;
        }
        catch (Exception exp) {
            Log.d("Could not replace the local database with the server database.");
            Log.d(exp);
        }

        return false;
    }

    /**
     * Opens the downloaded temp file through its own helper. The empty onCreate, onUpgrade and
     * onDowngrade leave the downloaded tables as they are, even if the file's stored version differs.
     */
    private SQLiteDatabase getDownloadedSqLiteDatabase(Context context, String databaseName,
                                                       int databaseVersion)
    {
        DownloadedDatabaseHelper newDatabaseHelper = new DownloadedDatabaseHelper(context,
                TEMP_DATABASE_NAME, DATABASE_VERSION);
        SQLiteDatabase newSqlLiteDatabase = newDatabaseHelper.getWritableDatabase();

        Log.d("newSqlLiteDatabase is null ", newSqlLiteDatabase == null);

        return newSqlLiteDatabase;
    }

    /**
     * Writes the server stream to the temp file, opens it, and merges its rows into the live
     * database through LotusDataTransfer. It then deletes the temp file.
     */
    public static boolean replaceData(Context context, InputStream server)
    {
        SQLiteDatabase newSqLiteDatabase = null;
        File newFileDir = null;
        try
        {
            Log.d("Attempting to replace data in the local database.");

            newFileDir = context.getDatabasePath(TEMP_DATABASE_NAME);
            File dbFolder = newFileDir.getParentFile();
            // mkdirs creates every missing parent, since the databases folder may not exist yet.
            if (dbFolder != null)
                dbFolder.mkdirs();

            Log.d("New file name: ", newFileDir.getAbsolutePath());

            // Write the new database from the server on the file
            BufferedInputStream bufferedServer = new BufferedInputStream(server);
            FileOutputStream outputStream = new FileOutputStream(newFileDir);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

            try {
                int currentByte = bufferedServer.read();
                while (currentByte != -1) {
                    bufferedOutputStream.write(currentByte);
                    currentByte = bufferedServer.read();
                }
                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
                bufferedServer.close();
            }

            boolean setReadable = newFileDir.setReadable(true);
            Log.d("The new file is readable ? ", setReadable);
            boolean succesful = newFileDir.setWritable(true);
            if(succesful)
                Log.d("Changed the new database to allow writting.");
            else
                Log.d("Could not allow writting on the new database file.");

            Log.d("Finished writing the new database.");

            if (newFileDir.exists()) {
                Log.d("The new file does exist.");
                Log.d("Can read the new database: ", newFileDir.canRead());
                Log.d("Can write to new database: ", newFileDir.canWrite());
            } else
                Log.d("The new file does NOT exist.");

            LotusDatabase lotusDatabase = new LotusDatabase(context);
            newSqLiteDatabase = lotusDatabase.getDownloadedSqLiteDatabase(context, TEMP_DATABASE_NAME,
                    DATABASE_VERSION);

            Log.d("newSqlLiteDatabase is null ", newSqLiteDatabase == null);

            // getInstance opens the live database here if no instance exists yet, seeding it from
            // the raw resource on a first install.
            LotusDataTransfer.copyData(newSqLiteDatabase, LotusDatabase.getInstance(context).mSqlLiteDatabase);
        }
        catch (Exception exp) {
            Log.d("Could not replace the local data with the server data.");
            Log.d(exp);
            // On failure the live instance is left open and _Instance keeps its value.
            return false;
        }
        finally {
            // The finally block runs on both paths, and the temp database is closed before its
            // file is deleted.
            if(newSqLiteDatabase != null)
                newSqLiteDatabase.close();
            if(newFileDir != null) {
                boolean deleted = newFileDir.delete();
                Log.d("Deleted downloaded database file: ", deleted);
            }
        }

        // Reached only after a successful merge. The merge wrote through the live connection,
        // which the content provider and the screens' CycleDatabase and Queries keep: it stays open.
        return true;
    }

    public static String getDatabaseFileAsString(Context context) {
        byte[] byteArray = getCopyOfDatabase(context);
        // Base64.DEFAULT wraps the output into lines, so whoever decodes the string must accept
        // line breaks. Null when the file is missing or could not be read.
        if (byteArray == null)
            return null;
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    private static byte[] convertDatabaseToBytes(String rawData) {
        return Base64.decode(rawData, Base64.DEFAULT);
    }

    /**
     * This method closes the database.
     */
    public void close()
    {
        mSqlLiteDatabase.close();
    }

    /**
     * This private class opens the local database. It overrides
     * the constructor and the methods onCreate, onUpgrade and onOpen.
     *
     */
    private class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Constructor
         * @param context The app context
         */
        public DatabaseHelper(Context context)
        {
            // The helper compares DATABASE_VERSION with the file's stored version. Because
            // onUpgrade is empty, raising it only records the new number and leaves the schema
            // unchanged.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * onCreate method
         * @param sqLiteDatabase
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            /**
             * The database is shipped with the application as a raw resource.
             * copyDatabase() checks if any database with the name exists in the application
             * directory on the device. If yes, then it will NOT copy, else it will copy.
             */
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {

        }

        @Override
        public void onOpen(SQLiteDatabase sqLiteDatabase)
        {

        }
    }

    private class DownloadedDatabaseHelper extends SQLiteOpenHelper
    {
        public DownloadedDatabaseHelper(Context context, String databaseName,
                                        int databaseVersion)
        {
            // The downloaded database lives in the app's private database folder
            super(context, databaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            /**
             * The downloaded database file already exists, so nothing is created here.
             */
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {

        }

        @Override
        public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {

        }
    }

    public long insert(ContentValues values, String table)
    {
        long databaseResponse;
        try
        {
            // insertOrThrow lets a failure reach the catch below, where it becomes 0 rather than
            // the -1 that insert() returns.
            databaseResponse = mSqlLiteDatabase.insertOrThrow(
                    table, null, values);
        }
        catch(SQLException exp) {
            databaseResponse = 0;
            Log.d(exp);
        }

        return databaseResponse;
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder)
    {
        // No GROUP BY or HAVING is ever applied.
        return mSqlLiteDatabase.query(table, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    public int delete(String table, String selection, String[] selectionArgs)
    {
        return mSqlLiteDatabase.delete(table, selection, selectionArgs);
    }

    public int update(String table, ContentValues values, String selection,
                      String[] selectionArgs)
    {
        // Returns -1 when the update throws and 0 when no row matches.
        try
        {
            Log.d("Query: " + table + " : " + values + " : " + selection + " : " + selectionArgs);
            int count = mSqlLiteDatabase.update(table, values, selection, selectionArgs);
            Log.d(count + " rows updated");
            return count;
        }
        catch (Exception exp)
        {
            Log.d(exp);
        }
        return -1;
    }

}
