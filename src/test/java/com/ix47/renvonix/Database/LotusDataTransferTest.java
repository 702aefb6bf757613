/*
 * Checks LotusDataTransfer.copyData, which merges a downloaded database into the live one.
 * seedCopy copies the raw lotusdata resource to a cache file and opens it, which gives a second
 * database with the app's schema. fill puts overlapping but different rows into both databases;
 * copyData then runs, and rows renders each query as a comma-joined string for comparison. The
 * expected strings require that the live tables end up holding the downloaded rows by Id. Rows
 * that only the live side had are gone, rows that only the downloaded side had are added, and
 * shared Ids take the downloaded values.
 */
package com.ix47.renvonix.Database;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ix47.renvonix.CalendarTestSupport;
import com.ix47.renvonix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;

/** The merge of a downloaded database into the live one (restore and newer server data). */
@RunWith(RobolectricTestRunner.class)
public class LotusDataTransferTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CalendarTestSupport.freshDatabase();
    }

    @Test
    public void mergeKeepsUpdatesInsertsAndDeletesRowsById() throws Exception {
        SQLiteDatabase live = LotusDatabase.getInstance(app).getInnerSqlLiteDatabase();
        SQLiteDatabase downloaded = seedCopy();
        // The live side has cycles 1, 2, 3 and tests {1, 5.0}, {2, 7.5}. Cycle 3 and test 2 exist
        // only here.
        fill(live, "Ann", new int[]{1, 2, 3}, "old note", new Object[][]{{1, 5.0}, {2, 7.5}});
        // The downloaded side has cycles 1, 2, 4 and tests {1, 12.5}, {3, 30.0}. Cycle 4 and test
        // 3 exist only here, and every day's note differs from the live one.
        fill(downloaded, "Ann Other", new int[]{1, 2, 4}, "new note", new Object[][]{{1, 12.5}, {3, 30.0}});
        // Only the downloaded copy ends cycle 1 on 20240131, so the merged EndDate of cycle 1
        // shows which side's values were kept.
        downloaded.execSQL("UPDATE Cycle SET EndDate = 20240131 WHERE Id = 1");

        LotusDataTransfer.copyData(downloaded, live);

        assertEquals("Ann Other", rows(live, "SELECT Fullname FROM AppUser"));
        // Cycle 3 is gone, cycle 4 is added, and cycle 1 carries the downloaded end date.
        assertEquals("1:20240131,2:20240228,4:20240228",
                rows(live, "SELECT Id || ':' || EndDate FROM Cycle ORDER BY Id"));
        assertEquals("1:new note,2:new note,4:new note",
                rows(live, "SELECT CycleId || ':' || Note FROM Day ORDER BY Id"));
        assertEquals("1:12.5,3:30.0", rows(live, "SELECT Id || ':' || Value FROM Test ORDER BY Id"));
        // "Ann Other" is longer than 3 characters, so the downloaded Settings row holds 31 against
        // the live 28 (from "Ann"). A result of 31 shows that the settings were replaced.
        assertEquals("1:31", rows(live, "SELECT UserId || ':' || AverageCycleLength FROM Settings"));
        // No cycle left after the merge may carry a non-zero DeleteRow flag.
        assertEquals("0", rows(live, "SELECT COUNT(*) FROM Cycle WHERE DeleteRow <> 0"));
        downloaded.close();
    }

    /** One user with its settings, the given cycles with one day each, and tests {id, value} on day 1. */
    private static void fill(SQLiteDatabase db, String name, int[] cycleIds, String note, Object[][] tests) {
        // Both databases use the fixed user Id 1, so the same user row exists on each side and
        // only Fullname differs.
        db.execSQL("INSERT INTO AppUser (Id, Fullname, Email, Password, DateOfBirth, Country)"
                + " VALUES (1, ?, 'ann@example.com', 'x', 19900315, 'Ireland')", new Object[]{name});
        // The name's length picks AverageCycleLength: 31 for names over 3 characters, otherwise
        // 28.
        db.execSQL("INSERT INTO Settings (Id, UserId, TestingFertility, TestingPregnancy, UsingReminders,"
                + " AverageCycleLength, AveragePeriodsLength, MCL, MLOD, MLP, HistoricalTimeFrame,"
                + " UsingCloudBackup) VALUES (1, 1, 1, 0, 1, ?, 5, 28, 14, 14, 13, 1)",
                new Object[]{name.length() > 3 ? 31 : 28});
        for (int id : cycleIds) {
            db.execSQL("INSERT INTO Cycle (Id, UserId, StartDate, EndDate, CycleTypeId, IsActual, CL, LP,"
                    + " PMLOD, CMLOD, PeriodsLength) VALUES (?, 1, 20240201, 20240228, 0, 1, 28, 14, 14, 14, 5)",
                    new Object[]{id});
            // Each day's Id equals its cycle's Id, so days pair up by Id across the two databases
            // just as the cycles do.
            db.execSQL("INSERT INTO Day (Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay,"
                    + " IsPregnancyDay, BleedIntensity, IsOvulationDay) VALUES (?, ?, 20240201, 0, ?, 1, 0, 0, 1, 0)",
                    new Object[]{id, id, note});
        }
        for (Object[] test : tests) {
            // Each {id, value} pair is bound in order to the two placeholders, and every test row
            // hangs on DayId 1.
            db.execSQL("INSERT INTO Test (Id, DayId, Result, Value, TestTypeId) VALUES (?, 1, 1, ?, 1)", test);
        }
    }

    /** A database as the server keeps it: the seed's schema, here with the test's rows. */
    private SQLiteDatabase seedCopy() throws Exception {
        File file = new File(app.getCacheDir(), "downloaded.sqlite3");
        try (InputStream in = app.getResources().openRawResource(R.raw.lotusdata);
             FileOutputStream out = new FileOutputStream(file)) {
            // The file is copied in 8 KB chunks, and only the n bytes actually read are written,
            // because the last read is usually short.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        // The database is opened read-write so that fill and the UPDATE in the test can write to
        // it.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Joins column 0 of every row with commas and no trailing comma; an empty result gives "". For
     * example, rows "1:12.5" and "3:30.0" give "1:12.5,3:30.0".
     */
    private static String rows(SQLiteDatabase db, String sql) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return sb.toString();
    }
}
