/*
 * Exercises the app's content provider through the application's ContentResolver: rows of the Day
 * table are inserted, read back by cycle, updated and deleted by Id. The helper day builds the
 * column values for one row, and notesOfCycle reads the Note column of one cycle sorted by Date,
 * so each step's effect is checked as an ordered list of notes.
 */
package com.ix47.renvonix.Database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ix47.renvonix.CalendarTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J24: content://com.ix47.renvonix/&lt;table&gt; inserts, queries, updates and deletes rows. */
@RunWith(RobolectricTestRunner.class)
public class LotusContentProviderTest {

    @Before
    public void setUp() throws Exception {
        CalendarTestSupport.freshDatabase();
    }

    private static ContentValues day(int cycleId, int date, String note) {
        ContentValues values = new ContentValues();
        values.put("CycleId", cycleId);
        values.put("Date", date);
        values.put("Note", note);
        return values;
    }

    private static List<String> notesOfCycle(ContentResolver resolver, int cycleId) {
        List<String> notes = new ArrayList<>();
        // The cycle id is bound as a selection argument, and the sort order "Date" puts the notes
        // in date order, so the result can be compared against an ordered expected list.
        try (Cursor cursor = resolver.query(Provider.DAY.getUri(), new String[] {"Note"}, "CycleId = ?",
                new String[] {String.valueOf(cycleId)}, "Date")) {
            while (cursor.moveToNext()) {
                notes.add(cursor.getString(0));
            }
        }
        return notes;
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesRowsOfATable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Uri first = resolver.insert(Provider.DAY.getUri(), day(7, 20240301, "cramps"));
        Uri second = resolver.insert(Provider.DAY.getUri(), day(7, 20240302, "headache"));
        resolver.insert(Provider.DAY.getUri(), day(8, 20240401, "other cycle"));
        // insert returns a URI that ends in the new row's id, which ContentUris.parseId reads; the
        // second row's id must be exactly one past the first's.
        assertEquals(ContentUris.parseId(first) + 1, ContentUris.parseId(second));
        // The CycleId selection filters out the row of cycle 8, and 20240301 sorts before
        // 20240302, so "cramps" comes first.
        assertEquals(Arrays.asList("cramps", "headache"), notesOfCycle(resolver, 7));

        ContentValues note = new ContentValues();
        note.put("Note", "tired");
        // update returns the number of rows changed, and the Id selection matches only the second
        // row, so the count is 1.
        assertEquals(1, resolver.update(Provider.DAY.getUri(), note, "Id = ?",
                new String[] {String.valueOf(ContentUris.parseId(second))}));
        assertEquals(Arrays.asList("cramps", "tired"), notesOfCycle(resolver, 7));
        // The URI the insert returned reaches its row.
        try (Cursor row = resolver.query(second, new String[] {"Note"}, null, null, null)) {
            row.moveToFirst();
            assertEquals("tired", row.getString(0));
        }

        // Deleting the first row leaves only "tired" in cycle 7, while the row of cycle 8 is left
        // untouched.
        assertEquals(1, resolver.delete(Provider.DAY.getUri(), "Id = ?",
                new String[] {String.valueOf(ContentUris.parseId(first))}));
        assertEquals(Arrays.asList("tired"), notesOfCycle(resolver, 7));
        assertEquals(Arrays.asList("other cycle"), notesOfCycle(resolver, 8));
    }
}
