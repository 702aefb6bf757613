/*
 * Opens the calendar after a period pick, adds fertility tests on chosen days, can confirm the
 * cycle before, then follows the graph button to GraphAnalysisActivity. The chart and its labels
 * are checked by assertChart after each call to previousButton or nextButton, with idle run so
 * each step's work finishes first.
 */
package com.ix47.renvonix.ViewControllers;

import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

/** J16: the calendar's graph button draws the cycle's fertility test values; previous and next step through the cycles. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    @Test
    public void graphDrawsEachCyclesTestValues() throws Exception {
        // The two tests on -5 and -3 fall in today's cycle, with -4 left untested.
        CalendarMonthsActivity calendar = calendarAfterPick();
        addFertilityTest(calendar, daysFromToday(-5), false, 20);
        addFertilityTest(calendar, daysFromToday(-3), true, 45);
        // The cycle before, confirmed, has a single tested day.
        confirmCycleOf(calendar, daysFromToday(-DAYS_AGO - 1));
        // The 13th day of the cycle starting 28 days before the picked one.
        Date single = daysFromToday(-DAYS_AGO - 28 + 12);
        addFertilityTest(calendar, single, true, 35);
        calendar.findViewById(R.id.calendar_graphbutton).performClick();
        GraphAnalysisActivity graph = follow(calendar, GraphAnalysisActivity.class);

        // One point a day from -5 to -3: 20, then 0 for the untested -4, then 45; the range runs
        // to the positive day -3 and spans 3 days.
        assertChart(graph, daysFromToday(-5), daysFromToday(-3), "3 days", 20f, 0f, 45f);
        graph.previousButton(null);
        idle();
        assertChart(graph, single, single, "1 days", 35f);
        // There is no older cycle with tests, so a second previous keeps the same chart.
        graph.previousButton(null);
        idle();
        assertChart(graph, single, single, "1 days", 35f);
        // Next steps forward again to today's cycle and its three points.
        graph.nextButton(null);
        idle();
        assertChart(graph, daysFromToday(-5), daysFromToday(-3), "3 days", 20f, 0f, 45f);
    }

    @Test
    public void previousWithNoCyclesInTheTimeFrameStaysOnTheCurrentCycle() throws Exception {
        CalendarMonthsActivity calendar = calendarAfterPick();
        addFertilityTest(calendar, daysFromToday(-5), true, 20);
        // As about your cycles saves a time frame of 0: no past cycles to step back to.
        UserData.mCurrentUserSettings.setmHistoricalTimeFrame(0);
        calendar.findViewById(R.id.calendar_graphbutton).performClick();
        GraphAnalysisActivity graph = follow(calendar, GraphAnalysisActivity.class);
        graph.previousButton(null);
        idle();
        // Previous with no past cycle leaves the chart on today's cycle with its single point.
        assertChart(graph, daysFromToday(-5), daysFromToday(-5), "1 days", 20f);
    }

    /** One point a day from the first to the last tested day, and the range, length and peak day. */
    private static void assertChart(GraphAnalysisActivity graph, Date first, Date peak, String length, Float... values) {
        // Each entry's X index must equal its place in the list, so the points run 0, 1, 2 with no
        // gaps.
        LineData data = ((LineChart) graph.findViewById(R.id.fertility_chart)).getData();
        List<Float> drawn = new ArrayList<>();
        for (Entry entry : data.getDataSet().getEntries()) {
            assertEquals(drawn.size(), entry.getXIndex());
            drawn.add(entry.getVal());
        }
        assertEquals(Arrays.asList(values), drawn);
        assertEquals(values.length, data.getXLabels().size());
        // Labels use a two-digit day and short month name in the UK locale; the range ends at the
        // peak day, not at the last point.
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM", Locale.UK);
        assertEquals(day.format(first), data.getXLabels().get(0));
        assertEquals(day.format(first) + " - " + day.format(peak), text(graph, R.id.period_range));
        assertEquals(length, text(graph, R.id.period_range_length));
        assertEquals(day.format(peak), text(graph, R.id.period_peak_date));
    }

    private static String text(GraphAnalysisActivity graph, int id) {
        return ((TextView) graph.findViewById(id)).getText().toString();
    }
}
