/*
 * Checks LotusLog's two stores. log writes rows that read back through the content provider's
 * ERRORLOG URI. logDirectlyToFile writes items that getErrorLogItems reads back with messages
 * prefixed "FromXmlFile: ", until deleteLogFile removes them. describe flattens a LogItem to one
 * string so whole lists can be compared at once. Other tests show non-ASCII text surviving the
 * file, a log too long for the file not being written, and ErrorUtil.getMethodName naming the
 * method a throwable came from.
 */
package com.ix47.renvonix.Utilities;

import android.database.Cursor;

import com.ix47.renvonix.CalendarTestSupport;
import com.ix47.renvonix.Database.LogItem;
import com.ix47.renvonix.Database.Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J25: LotusLog stores errors in the errorlog table (or its XML file), they read back and the file
 * is deleted; ErrorUtil names the method that threw.
 */
@RunWith(RobolectricTestRunner.class)
public class LotusLogTest {

    @Before
    public void setUp() throws Exception {
        CalendarTestSupport.freshDatabase();
    }

    private static String describe(LogItem item) {
        return item.getClassName() + " " + item.getMethodName() + " " + item.getLevel() + " "
                + item.getCode() + " " + item.getMessage() + " / " + item.getStackTrace();
    }

    @Test
    public void storesErrorsAndReadsThemBack() {
        // Class name and error code are fixed per logger. Each call supplies method, message,
        // level and trace, as describe's output shows.
        LotusLog log = new LotusLog(RuntimeEnvironment.getApplication(), "SyncAdapter",
                LogItem.ErrorCode.WebServices);

        log.log("onPerformSync", "upload failed", LogItem.ErrorLevel.Error, "trace one");
        log.log("onPerformSync", "server busy", LogItem.ErrorLevel.Warning, "trace two");
        List<String> stored = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Provider.ERRORLOG.getUri(), null, null, null, LogItem.ID)) {
            while (cursor.moveToNext()) {
                stored.add(describe(new LogItem(cursor)));
            }
        }
        assertEquals(Arrays.asList(
                "SyncAdapter onPerformSync Error WebServices upload failed / trace one",
                "SyncAdapter onPerformSync Warning WebServices server busy / trace two"), stored);

        log.logDirectlyToFile("open", "could not open", LogItem.ErrorLevel.Error, "trace three");
        log.logDirectlyToFile("open", "still closed", LogItem.ErrorLevel.Info, "trace four");
        List<String> fromFile = new ArrayList<>();
        for (LogItem item : log.getErrorLogItems()) {
            fromFile.add(describe(item));
        }
        assertEquals(Arrays.asList(
                "SyncAdapter open Error WebServices FromXmlFile: could not open / trace three",
                "SyncAdapter open Info WebServices FromXmlFile: still closed / trace four"), fromFile);

        assertTrue(log.deleteLogFile());
        // Once the file is deleted, reading returns an empty array.
        assertEquals(0, log.getErrorLogItems().length);
    }

    @Test
    public void theFileKeepsNonAsciiTextAndKeepsItsItemsWhenALogWillNotFit() {
        LotusLog log = new LotusLog(RuntimeEnvironment.getApplication(), "SyncAdapter",
                LogItem.ErrorCode.WebServices);
        log.logDirectlyToFile("open", "Zyklus ge\u00e4ndert", LogItem.ErrorLevel.Error, "trace");
        assertEquals("SyncAdapter open Error WebServices FromXmlFile: Zyklus ge\u00e4ndert / trace",
                describe(log.getErrorLogItems()[0]));

        // The file holds one string of at most 65535 encoded bytes: a log past that is not written.
        char[] trace = new char[40000];
        Arrays.fill(trace, 'x');
        // The first 40000-byte trace still fits beside the earlier item.
        log.logDirectlyToFile("open", "long", LogItem.ErrorLevel.Error, new String(trace));
        // The second 40000-byte trace would push the file past 65535 bytes, so it is dropped. That
        // leaves the non-ASCII item and "long".
        log.logDirectlyToFile("open", "longer", LogItem.ErrorLevel.Error, new String(trace));
        assertEquals(2, log.getErrorLogItems().length);
    }

    @Test
    public void errorUtilNamesTheMethodThatThrew() {
        try {
            throwHere();
        } catch (IllegalStateException ex) {
            // The reported name is throwHere, where the exception was created, not the test method
            // that caught it.
            assertEquals("throwHere", ErrorUtil.getMethodName(ex));
        }
    }

    private static void throwHere() {
        throw new IllegalStateException();
    }
}
