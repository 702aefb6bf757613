/*
 * Opens the calendar after a period pick, can confirm the cycle before and add a positive
 * fertility test, then follows the history button to HistoryActivity and checks the adapter's
 * rows. The second test holds back the AsyncTask's work to show that rows reach the list only
 * after the main thread is run.
 */
package com.ix47.renvonix.ViewControllers;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ix47.renvonix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.ix47.renvonix.CalendarTestSupport.DAYS_AGO;
import static com.ix47.renvonix.CalendarTestSupport.addFertilityTest;
import static com.ix47.renvonix.CalendarTestSupport.calendarAfterPick;
import static com.ix47.renvonix.CalendarTestSupport.confirmCycleOf;
import static com.ix47.renvonix.CalendarTestSupport.daysFromToday;
import static com.ix47.renvonix.CalendarTestSupport.follow;
import static com.ix47.renvonix.CalendarTestSupport.idle;
import static org.junit.Assert.assertEquals;

/** J15: the calendar's history button lists the past cycles with their dates, ovulation day and length. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void historyListsThePastCyclesNewestFirst() throws Exception {
        CalendarMonthsActivity calendar = calendarAfterPick();
        // Confirming the cycle before makes it a second row in the history.
        confirmCycleOf(calendar, daysFromToday(-DAYS_AGO - 1));
        // The first positive fertility test of the cycle before is on its 14th day.
        addFertilityTest(calendar, daysFromToday(-DAYS_AGO - 28 + 13), true, 40);
        calendar.findViewById(R.id.calendar_historybutton).performClick();
        HistoryActivity history = follow(calendar, HistoryActivity.class);

        ListView list = (ListView) history.findViewById(R.id.history_list);
        ListAdapter cycles = list.getAdapter();
        // Row 0 is today's cycle with no positive test, so its ovulation day is 0; row 1 is the
        // cycle before, with 14.
        assertEquals(2, cycles.getCount());
        assertRow(cycles.getView(0, null, list), -DAYS_AGO, "Ovulation day: 0");
        assertRow(cycles.getView(1, null, list), -DAYS_AGO - 28, "Ovulation day: 14");
        assertEquals(View.GONE, history.findViewById(R.id.history_loadingscreen).getVisibility());
    }

    @Test
    public void historyRowsReachTheListOnlyWithItsNotification() throws Exception {
        calendarAfterPick();
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected into the list instead of being run, so the first one can
        // be run by hand below.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListAdapter cycles = ((ListView) history.findViewById(R.id.history_list)).getAdapter();
        // The query runs on a thread of its own, as on a device; its row waits for the result on
        // the main thread, which tells the list.
        Thread query = new Thread(background.get(0));
        query.start();
        query.join();
        // The query has finished on its own thread, yet the list stays empty until the main thread
        // runs.
        assertEquals(0, cycles.getCount());
        idle();
        // Only the picked cycle is listed, as nothing was confirmed before it.
        assertEquals(1, cycles.getCount());
    }

    private static void assertRow(View row, int startDay, String ovulationDay) {
        SimpleDateFormat date = new SimpleDateFormat("d MMMM yyyy", Locale.UK);
        // The row spans start to start + 27, a 28-day cycle, with the dates in day, full month
        // name, year (UK) joined by an en dash.
        assertEquals(date.format(daysFromToday(startDay)) + " – " + date.format(daysFromToday(startDay + 27)),
                text(row, R.id.cycle_durationdates));
        assertEquals(ovulationDay, text(row, R.id.cycle_item_ovulationday));
        assertEquals("28-day cycle", text(row, R.id.cycle_item_cyclelength));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
