/*
 * Drives the calendar jobs through the real screens under Robolectric and checks what they store
 * and draw. Each test starts from the fresh host and signed-in user that setUp makes, builds
 * cycles with generateCycles, openCalendar or pickPeriod, then clicks the grids, quick view, day
 * editor, reminder picker or settings screen. Results are read back as SQL through intQuery or
 * from the views' colours, texts and visibility. The helpers at the end find a date's cell by
 * scanning the three month lists in the shared MonthCalendarData, so they need a calendar to have
 * filled that data first. Dates are the int values date() returns, and the helpers take their last
 * two digits as the day of the month.
 */
package com.ix47.renvonix.ViewControllers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ix47.renvonix.CalendarModels.MonthCalendarData;
import com.ix47.renvonix.CalendarModels.MonthDayData;
import com.ix47.renvonix.CycleModels.TestReminder;
import com.ix47.renvonix.DatabaseOperations.CalendarDatabase;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import static com.ix47.renvonix.CalendarTestSupport.date;
import static com.ix47.renvonix.CalendarTestSupport.db;
import static com.ix47.renvonix.CalendarTestSupport.follow;
import static com.ix47.renvonix.CalendarTestSupport.freshHost;
import static com.ix47.renvonix.CalendarTestSupport.generateCycles;
import static com.ix47.renvonix.CalendarTestSupport.idle;
import static com.ix47.renvonix.CalendarTestSupport.intQuery;
import static com.ix47.renvonix.CalendarTestSupport.openCalendar;
import static com.ix47.renvonix.CalendarTestSupport.pickPeriod;
import static com.ix47.renvonix.CalendarTestSupport.signedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar jobs J8 to J13 and J21, each through the app's own screens: a user signed in as
 * sign-up leaves one (28-day cycles, 5-day periods, tests and reminders on), cycles made from a
 * picked last period, the calendar (CalendarMonthsActivity) on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    /**
     * The grid ids, indexed by the same month index 0 to 2 that days() and cell() use: the
     * previous, the current and the next month, as the title check in
     * monthsShowThreeGridsColouredFromTheCycles shows.
     */
    private static final int[] GRIDS = { R.id.calendargrid_firstmonthgrid,
            R.id.calendargrid_secondmonthgrid, R.id.calendargrid_thirdmonthgrid };
    /**
     * Both queries take one compressed date, so intQuery binds a single date() value; PERIOD_DAY
     * reads back 1 or 0 in the assertions.
     */
    private static final String PERIOD_DAY = "SELECT IsPeriodDay FROM Day WHERE Date = ?";
    private static final String CYCLE_OF_DATE = "SELECT CycleId FROM Day WHERE Date = ?";

    /**
     * Used by colour() to read resources and by the permission test to deny the calendar write
     * through the shadow.
     */
    private Application app;

    /**
     * Two tests also call setUp directly at the top of each loop pass, so every pass starts from
     * its own fresh install and reassigns app.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshHost();
        signedInUser(true);
    }

    @Test
    public void aClosedCalendarIsNotKeptByTheSharedCalendarData() {
        // The calendar must have cycles to show before the shared data is read from it.
        generateCycles(10);
        ActivityController<CalendarMonthsActivity> cal = Robolectric.buildActivity(CalendarMonthsActivity.class).setup();
        idle();
        MonthCalendarData shared = MonthCalendarData.get(cal.get());
        cal.pause().stop().destroy();
        // A plain Activity asks for the shared data after the calendar is destroyed, and it must
        // get a new instance, not the one the closed calendar used.
        assertNotSame(shared, MonthCalendarData.get(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @Test
    public void periodPickGeneratesCyclesAndOpensTheRecalculatedCalendar() throws Exception {
        // A pick 10 days ago gives a cycle from -10 to +17 that still holds today; a pick 35 days
        // ago gives a cycle from -35 to -8, so today falls in the forecast cycle that starts at
        // -7.
        for (int daysAgo : new int[] { 10, 35 }) {
            setUp(); // each pick on a fresh install
            PickPeriodActivity pick = pickPeriod(daysAgo);

            int picked = date(-daysAgo);
            assertEquals(1, intQuery("SELECT IsActual FROM Cycle WHERE StartDate = ?", picked));
            // Only the cycle that holds the picked day, not the one before it that ends there.
            assertEquals(1, intQuery("SELECT COUNT(*) FROM Cycle WHERE IsActual = 1"));
            // Days 0 to 4 from the pick must be period days and days 5 and 6 must not, which
            // checks both ends of the 5-day period; for a pick 10 days ago that is -10 to -6 on
            // and -5, -4 off.
            for (int day = 0; day < 7; day++) {
                assertEquals("day " + day + " after the pick", day < 5 ? 1 : 0,
                        intQuery(PERIOD_DAY, date(day - daysAgo)));
            }

            follow(pick, CalendarMonthsActivity.class);
            // The recalculation on opening counts today's cycle as a real one, also when it is the
            // one the calendar forecast after a pick 35 days ago.
            assertEquals(1, intQuery("SELECT IsActual FROM Cycle WHERE Id = (" + CYCLE_OF_DATE + ")", date(0)));
        }
    }

    @Test
    public void monthsShowThreeGridsColouredFromTheCycles() throws Exception {
        // With the period picked 10 days ago, it runs from -10 to -6, and the next one is forecast
        // to start at +18.
        CalendarMonthsActivity cal = openCalendar(10);

        int[] titles = { R.id.calendargrid_firstmonthtitle, R.id.calendargrid_secondmonthtitle,
                R.id.calendargrid_thirdmonthtitle };
        // Grid i shows the month i - 1 from now; the day is set to 1 before the month is moved,
        // and the name is compared in the UK locale.
        for (int i = 0; i < 3; i++) {
            GregorianCalendar month = new GregorianCalendar();
            month.set(Calendar.DATE, 1);
            month.add(Calendar.MONTH, i - 1);
            assertEquals(month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.UK),
                    ((TextView) cal.findViewById(titles[i])).getText().toString());
        }
        // The picked period (past), a fertile day ahead and the next, forecast, period.
        assertEquals(colour(R.color.pink), cellColour(cal, date(-9)));
        assertEquals(colour(R.color.light_fertility_color), cellColour(cal, date(2)));
        assertEquals(colour(R.color.light_pink), cellColour(cal, date(18)));
        assertEquals(colour(R.color.light_grey), cellColour(cal, date(11)));
    }

    @Test
    public void quickViewPeriodToggleRecalculatesTheCycles() throws Exception {
        CalendarMonthsActivity cal = openCalendar(10);
        ToggleButton toggle = (ToggleButton) cal.findViewById(R.id.calendarshort_toggleperiod);

        // -3 lies after the period's end at -6, so the quick view opens with the period toggle
        // off, and its full-view button shows the day of the month.
        longPress(cal, date(-3));
        assertEquals(View.VISIBLE, cal.findViewById(R.id.calendardayshort).getVisibility());
        assertEquals(Integer.toString(dayOfMonth(-3)),
                ((Button) cal.findViewById(R.id.calendarshort_showfull)).getText().toString());
        assertFalse(toggle.isChecked());
        toggle.performClick();
        idle();
        // The period now runs on to the day: -10 to -3.
        for (int day = -5; day <= -3; day++) {
            assertEquals(1, intQuery(PERIOD_DAY, date(day)));
        }

        // -4 is now a period day, so the toggle shows checked; turning it off clears -4 and the
        // later -3 but keeps -5, so the period ends at -5.
        longPress(cal, date(-4));
        assertTrue(toggle.isChecked());
        toggle.performClick();
        idle();
        assertEquals(1, intQuery(PERIOD_DAY, date(-5)));
        assertEquals(0, intQuery(PERIOD_DAY, date(-4)));
        assertEquals(0, intQuery(PERIOD_DAY, date(-3)));

        // A blank cell before day 1 has no day to show.
        for (int month = 0; month < 3; month++) {
            // Only a month whose first grid position is an empty leading cell can give a blank
            // cell; one is enough, hence the break.
            if (days(month).get(0).issEmptyDay()) {
                // Cancel closes the open quick view first, so the visibility checked next comes
                // from the long press on the blank cell alone.
                cal.findViewById(R.id.calendarshort_cancel).performClick();
                GridView grid = (GridView) cal.findViewById(GRIDS[month]);
                // The listener is called with a null view for position 0, the blank cell before
                // day 1.
                grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
                assertEquals(View.INVISIBLE, cal.findViewById(R.id.calendardayshort).getVisibility());
                break;
            }
        }
    }

    @Test
    public void dayEditorSavesTheDayAndDoneRecalculates() throws Exception {
        CalendarMonthsActivity cal = openCalendar(10);

        // -5 is not a period day before this edit (the picked period is -10 to -6), so the toggle
        // turns it on.
        View day = openDay(cal, date(-5));
        day.findViewById(R.id.period_yntoggle).performClick();
        day.findViewById(R.id.period_intensityhigh).performClick();
        day.findViewById(R.id.sexualactivity_togglelayout).performClick();
        ((EditText) day.findViewById(R.id.notes_text)).setText("cramps");
        day.findViewById(R.id.calendarday_donebutton).performClick();
        idle();
        // Packs four columns into one number: 1311 means IsPeriodDay 1, BleedIntensity 3 from the
        // high button, SexualActivity 1 and a note equal to cramps.
        String stored = "SELECT IsPeriodDay * 1000 + BleedIntensity * 100 + SexualActivity * 10"
                + " + (Note = 'cramps') FROM Day WHERE Date = ?";
        assertEquals(1311, intQuery(stored, date(-5)));

        day = openDay(cal, date(-2));
        // Low spotting is stored as BleedIntensity 1, checked below.
        day.findViewById(R.id.spotting_togglelow).performClick();
        // Two fertility tests and one pregnancy test are added; the second fertility row is
        // deleted below, so two tests remain when the day is saved.
        day.findViewById(R.id.fertilitytesting_addtestlayout).performClick();
        day.findViewById(R.id.fertilitytesting_addtestlayout).performClick();
        day.findViewById(R.id.pregnancytesting_addtestlayout).performClick();
        ListView fertility = (ListView) day.findViewById(R.id.testingfertility_list);
        ListView pregnancy = (ListView) day.findViewById(R.id.testingpregnancy_list);
        row(fertility, 0).findViewById(R.id.fertilitytesting_postivetoggle).performClick();
        // The meter opens a value editor in the extras container of the calendar, not inside the
        // day editor.
        row(fertility, 0).findViewById(R.id.testingfertility_meter).performClick();
        idle();
        View meter = cal.findViewById(R.id.calendarday_extrascontainer);
        // A lone point is no value: OK leaves the field open to correct.
        ((EditText) meter.findViewById(R.id.metervalue_edit)).setText(".");
        meter.findViewById(R.id.metervalue_ok).performClick();
        ((EditText) meter.findViewById(R.id.metervalue_edit)).setText("1.5");
        meter.findViewById(R.id.metervalue_ok).performClick();
        row(fertility, 1).findViewById(R.id.fertilitytest_delete).performClick();
        row(pregnancy, 0).findViewById(R.id.pregnancytesting_negativetoggle).performClick();
        day.findViewById(R.id.calendarday_donebutton).performClick();
        idle();
        assertEquals(1, intQuery("SELECT BleedIntensity FROM Day WHERE Date = ?", date(-2)));
        String tests = "SELECT COUNT(*) FROM Test t JOIN Day d ON t.DayId = d.Id WHERE d.Date = ?";
        assertEquals(2, intQuery(tests, date(-2)));
        // TestTypeId 1 is the fertility test and 2 the pregnancy test here; Result 1 is the
        // positive and 0 the negative toggle.
        assertEquals(1, intQuery(tests + " AND t.TestTypeId = 1 AND t.Result = 1 AND t.Value = 1.5", date(-2)));
        assertEquals(1, intQuery(tests + " AND t.TestTypeId = 2 AND t.Result = 0", date(-2)));
    }

    @Test
    public void aTestRowShowsAndChangesOnlyItsOwnTest() throws Exception {
        CalendarMonthsActivity cal = openCalendar(10);
        View day = openDay(cal, date(-2));
        // Each row lists, for one test kind: its add button, its list, its positive toggle and its
        // meter.
        int[][] kinds = { { R.id.fertilitytesting_addtestlayout, R.id.testingfertility_list,
                R.id.fertilitytesting_postivetoggle, R.id.testingfertility_meter },
                { R.id.pregnancytesting_addtestlayout, R.id.testingpregnancy_list,
                R.id.pregnancytesting_postivetoggle, R.id.testingpregnancy_meter } };
        for (int[] kind : kinds) {
            day.findViewById(kind[0]).performClick();
            day.findViewById(kind[0]).performClick();
        }
        day.findViewById(R.id.calendarday_donebutton).performClick();
        idle();
        // Each kind's second test is stored as not taken (result 2).
        db().execSQL("UPDATE Test SET Result = 2 WHERE Id IN (SELECT MAX(Id) FROM Test GROUP BY TestTypeId)");
        day = openDay(cal, date(-2));
        for (int[] kind : kinds) {
            ListView list = (ListView) day.findViewById(kind[1]);
            View first = row(list, 0);
            View second = row(list, 1);
            // Only the first row is clicked; the second row must stay unchecked, so a change does
            // not spill over to another test of the same kind.
            first.findViewById(kind[2]).performClick();
            assertTrue(((ToggleButton) first.findViewById(kind[2])).isChecked());
            assertFalse(((ToggleButton) second.findViewById(kind[2])).isChecked());
            // The first row's view reused for the test not taken shows no meter.
            list.getAdapter().getView(1, first, list);
            assertEquals(View.GONE, first.findViewById(kind[3]).getVisibility());
        }
    }

    @Test
    public void testReminderGoesToTheDeviceCalendarAndShowsOnTheRow() throws Exception {
        CalendarMonthsActivity cal = openCalendar(10);
        // date(2) lies ahead of today, so the reminder triggers are shown for its test rows, which
        // pickReminder asserts.
        View day = openDay(cal, date(2));
        day.findViewById(R.id.fertilitytesting_addtestlayout).performClick();
        day.findViewById(R.id.pregnancytesting_addtestlayout).performClick();
        ListView fertility = (ListView) day.findViewById(R.id.testingfertility_list);
        ListView pregnancy = (ListView) day.findViewById(R.id.testingpregnancy_list);

        pickReminder(cal, row(fertility, 0).findViewById(R.id.testingfertility_reminder), 13, 0);
        pickReminder(cal, row(pregnancy, 0).findViewById(R.id.testingpregnancy_reminder), 12, 30);

        assertEquals("1:00PM", reminderText(row(fertility, 0), R.id.testingfertility_remindertext));
        assertEquals("12:30PM", reminderText(row(pregnancy, 0), R.id.testingpregnancy_remindertext));
        // The stored Time packs the hour and minute as hour * 100 + minute: 13:00 gives 1300 and
        // 12:30 gives 1230.
        String reminder = "SELECT r.Time FROM Reminder r JOIN Test t ON r.TestId = t.Id"
                + " WHERE t.TestTypeId = ? AND r.Message = ?";
        assertEquals(1300, intQuery(reminder, 1, cal.getString(R.string.take_fertility_test)));
        assertEquals(1230, intQuery(reminder, 2, cal.getString(R.string.take_pregnancy_test)));

        GregorianCalendar at = new GregorianCalendar();
        at.add(Calendar.DATE, 2);
        // The calendar starts at the current instant, so seconds and milliseconds are cleared to
        // match an event that starts on the exact minute.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        ArrayList<String> events = new ArrayList<>();
        // Events are read in _ID order, so the list below also checks that the fertility reminder
        // was written before the pregnancy one and that no other event exists.
        try (Cursor c = cal.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] { CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                        CalendarContract.Events.DTSTART }, null, null, CalendarContract.Events._ID)) {
            while (c.moveToNext()) {
                events.add(c.getString(1) + "@" + c.getLong(2));
                // Each device event's id must be held as ReferenceId by exactly one stored
                // reminder.
                assertEquals(1, intQuery("SELECT COUNT(*) FROM Reminder WHERE ReferenceId = ?", c.getLong(0)));
            }
        }
        at.set(Calendar.HOUR_OF_DAY, 13);
        at.set(Calendar.MINUTE, 0);
        String first = cal.getString(R.string.take_fertility_test) + "@" + at.getTimeInMillis();
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 30);
        String second = cal.getString(R.string.take_pregnancy_test) + "@" + at.getTimeInMillis();
        assertEquals(java.util.Arrays.asList(first, second), events);
    }

    @Test
    public void reminderTheDeviceCalendarRefusesIsNotKept() throws Exception {
        CalendarMonthsActivity cal = openCalendar(10);
        // The permission is denied after the calendar is open, so only the reminder write meets
        // the refusal.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        View day = openDay(cal, date(3));
        day.findViewById(R.id.fertilitytesting_addtestlayout).performClick();
        ListView fertility = (ListView) day.findViewById(R.id.testingfertility_list);

        pickReminder(cal, row(fertility, 0).findViewById(R.id.testingfertility_reminder), 9, 15);

        // With the write refused, no Reminder row is kept and the row shows no reminder time.
        assertEquals(0, intQuery("SELECT COUNT(*) FROM Reminder"));
        assertEquals(View.GONE, row(fertility, 0).findViewById(R.id.testingfertility_remindertext).getVisibility());
    }

    @Test
    public void reminderGoesToTheCalendarTheAppMakesOnADeviceWithNone() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Deletes every calendar from the provider, so the device has none when the reminder is
        // added.
        host.getContentResolver().delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        CalendarDatabase calendar = new CalendarDatabase(host);
        // addReminder must still report success, using the user's stored calendar id and a date
        // two days ahead.
        assertTrue(calendar.addReminder(new TestReminder(0, 7, 0, 0, "test"),
                UserData.mCurrentUser.getmCalendarId(), date(2)));
    }

    @Test
    public void confirmYourCycleOffersThreeDatesAndEachPickActs() throws Exception {
        int[] buttons = { R.id.calendarmonths_firstdatebutton, R.id.calendarmonths_seconddatebutton,
                R.id.calendarmonths_thirddatebutton };
        // Cycles from a period 35 days ago: today's cycle is the forecast one from 7 days ago.
        for (int pick = 0; pick < 3; pick++) {
            setUp(); // each pick on a fresh install
            CalendarMonthsActivity cal = openCalendar(35);
            // The prompt appears because today's cycle is the forecast one from -7; the three
            // buttons offer -8, -7 and -6.
            assertEquals(View.VISIBLE, cal.findViewById(R.id.calendarmonths_confirmyourcyclelayout).getVisibility());
            for (int i = 0; i < 3; i++) {
                assertEquals(dateText(i - 8), ((Button) cal.findViewById(buttons[i])).getText().toString());
            }
            // The id of today's cycle is read before the click; the checks below also use cycle -
            // 1 as the cycle before it.
            int cycle = intQuery(CYCLE_OF_DATE, date(0));

            cal.findViewById(buttons[pick]).performClick();
            idle();

            assertEquals(View.GONE, cal.findViewById(R.id.calendarmonths_confirmyourcyclelayout).getVisibility());
            assertEquals(1, intQuery("SELECT IsActual FROM Cycle WHERE Id = ?", cycle));
            // The picked button sets the cycle's first period day and ends the cycle before on the
            // day before: pick 0 moves the start to -8 and the end of -35's cycle to -9, giving it
            // 27 days; pick 2 gives -6 and -7, 29 days.
            assertEquals(date(pick - 8), intQuery("SELECT MIN(Date) FROM Day WHERE CycleId = ? AND IsPeriodDay = 1", cycle));
            assertEquals(date(pick - 9), intQuery("SELECT MAX(Date) FROM Day WHERE CycleId = ?", cycle - 1));
        }
    }

    @Test
    public void testingSettingsAreSavedAndTheCalendarRefreshes() throws Exception {
        // The controller is built before the cycles are generated, and setup runs after, so the
        // calendar opens with cycles in place.
        ActivityController<CalendarMonthsActivity> calendar = Robolectric.buildActivity(CalendarMonthsActivity.class);
        generateCycles(10);
        CalendarMonthsActivity cal = calendar.setup().get();
        idle();
        // With testing on, the cell of the fertile day +2 shows its image.
        assertEquals(View.VISIBLE, cellIcon(cal, date(2)));
        GridView grid = (GridView) cal.findViewById(GRIDS[cell(date(2))[0]]);
        // Kept to check that the resume below sets a new adapter on the grid.
        Object shownAdapter = grid.getAdapter();

        // The calendar is paused, as when another screen opens over it.
        calendar.pause();
        ActivityController<TestingAndRemindersActivity> settings =
                Robolectric.buildActivity(TestingAndRemindersActivity.class).setup();
        // All three boxes start checked from the sign-up settings and are cleared with one click
        // each.
        for (int box : new int[] { R.id.remind_calendar_fertility_cb,
                R.id.remind_calendar_pregnancy_cb, R.id.remind_reminders_cb }) {
            CheckBox check = (CheckBox) settings.get().findViewById(box);
            assertTrue(check.isChecked());
            check.performClick();
        }
        // The pause saves the boxes: the three flags sum to 0 in Settings and the in-memory
        // settings follow.
        settings.pause();
        assertEquals(0, intQuery("SELECT TestingFertility + TestingPregnancy + UsingReminders FROM Settings"));
        assertFalse(UserData.mCurrentUserSettings.issTestingFertility());

        // On resume the calendar redraws: the update flag is cleared, the grid gets a new adapter
        // and the cell's image is hidden.
        calendar.resume();
        idle();
        assertFalse(LotusApplication.forceUpdateCalendar);
        assertNotSame(shownAdapter, grid.getAdapter());
        assertEquals(View.INVISIBLE, cellIcon(cal, date(2)));
    }

    @Test
    public void testingTurnedOnIsSavedWithNoTestDaysAhead() {
        CycleDatabase db = new CycleDatabase(Robolectric.buildActivity(Activity.class).setup().get());
        int user = UserData.mCurrentUser.getmAppUserId();
        // Both kinds are turned off and then on again for today, and both flags must then be
        // stored as 1, a sum of 2.
        db.updateTestingFertilitySetting(user, false, date(0));
        db.updateTestingPregnancySetting(user, false, date(0));
        db.updateTestingFertilitySetting(user, true, date(0));
        db.updateTestingPregnancySetting(user, true, date(0));
        assertEquals(2, intQuery("SELECT TestingFertility + TestingPregnancy FROM Settings"));
    }

    @Test
    public void aRedrawnOrRecycledCellShowsOnlyItsOwnDay() throws Exception {
        CalendarMonthsActivity cal = openCalendar(10);
        int[] at = cell(date(2));
        GridView grid = (GridView) cal.findViewById(GRIDS[at[0]]);
        // The long press selects day +2, and the cell built afterwards carries an animation on its
        // date.
        longPress(cal, date(2));
        View cell = grid.getAdapter().getView(at[1], null, grid);
        assertNotNull(cell.findViewById(R.id.day_item_date).getAnimation());
        // Cancel deselects the day and redraws the grid in the same cell views.
        cal.findViewById(R.id.calendarshort_cancel).performClick();
        // The same cell view is passed back for reuse, so the date view's animation must be
        // cleared by the rebind.
        grid.getAdapter().getView(at[1], cell, grid);
        assertNull(cell.findViewById(R.id.day_item_date).getAnimation());

        // A blank cell's view reused for the month's last day shows its date.
        for (int month = 0; month < 3; month++) {
            if (days(month).get(0).issEmptyDay()) {
                grid = (GridView) cal.findViewById(GRIDS[month]);
                // The view made for blank position 0 is reused for the month's last day, whose
                // date must then be shown.
                cell = grid.getAdapter().getView(days(month).size() - 1, grid.getAdapter().getView(0, null, grid), grid);
                assertEquals(View.VISIBLE, cell.findViewById(R.id.day_item_date).getVisibility());
                break;
            }
        }
    }

    @Test
    public void aDayMissingFromItsCycleIsDrawnPlain() throws Exception {
        generateCycles(10);
        // The Day row for +11 is removed before the calendar opens, so that date has a cell but no
        // stored day.
        db().delete("Day", "Date = ?", new String[] { Integer.toString(date(11)) });
        CalendarMonthsActivity cal = Robolectric.buildActivity(CalendarMonthsActivity.class).setup().get();
        idle();
        // The cell is drawn in the plain colour and still shows its day number.
        assertEquals(colour(R.color.light_grey), cellColour(cal, date(11)));
        assertEquals(Integer.toString(dayOfMonth(11)),
                ((TextView) cellView(cal, date(11)).findViewById(R.id.day_item_date)).getText().toString());
        // A tap or a long press on it opens nothing instead of crashing.
        longPress(cal, date(11));
        assertEquals(View.INVISIBLE, cal.findViewById(R.id.calendardayshort).getVisibility());
        int[] at = cell(date(11));
        GridView grid = (GridView) cal.findViewById(GRIDS[at[0]]);
        // The tap is made with a freshly built cell view, as openDay does.
        grid.performItemClick(grid.getAdapter().getView(at[1], null, grid), at[1], at[1]);
        idle();
        // No day editor fragment is added for the missing day.
        assertNull(cal.getSupportFragmentManager().findFragmentById(R.id.calendarday_container));
    }

    /** Taps the day's cell and returns the day editor it opens. */
    private View openDay(CalendarMonthsActivity cal, int date) {
        // A fresh cell view is built for the click, so the tap does not rest on views the grid has
        // laid out.
        int[] at = cell(date);
        GridView grid = (GridView) cal.findViewById(GRIDS[at[0]]);
        grid.performItemClick(grid.getAdapter().getView(at[1], null, grid), at[1], at[1]);
        idle();
        View day = cal.findViewById(R.id.calendarday_container);
        // The editor's date text must be the day of the month, the last two digits of the date.
        assertEquals(Integer.toString(date % 100),
                ((TextView) day.findViewById(R.id.calendarday_date)).getText().toString());
        return day;
    }

    /**
     * Calls the grid's long-press listener directly with a newly built cell view at the date's
     * position.
     */
    private void longPress(CalendarMonthsActivity cal, int date) {
        int[] at = cell(date);
        GridView grid = (GridView) cal.findViewById(GRIDS[at[0]]);
        grid.getOnItemLongClickListener().onItemLongClick(grid,
                grid.getAdapter().getView(at[1], null, grid), at[1], at[1]);
    }

    /**
     * The trigger must be visible, so the test follows a path the user can take; the picker opens
     * in the calendar's extras container and takes a 24-hour hour.
     */
    private static void pickReminder(Activity cal, View trigger, int hourOfDay, int minute) {
        assertEquals(View.VISIBLE, trigger.getVisibility());
        trigger.performClick();
        idle();
        View picker = cal.findViewById(R.id.calendarday_extrascontainer);
        TimePicker time = (TimePicker) picker.findViewById(R.id.remindertime_picker);
        time.setCurrentHour(hourOfDay);
        time.setCurrentMinute(minute);
        picker.findViewById(R.id.remindertime_ok).performClick();
        idle();
    }

    /**
     * Returns null when the text is hidden, so an expected time also fails when no reminder is
     * shown.
     */
    private static String reminderText(View row, int id) {
        TextView text = (TextView) row.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /**
     * Builds a new row view on each call, so each read shows the adapter's current state rather
     * than a view clicked earlier.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the shared data with a null argument, so it needs a calendar to have filled it; month
     * is 0 to 2.
     */
    private static ArrayList<MonthDayData> days(int month) {
        return MonthCalendarData.get(null).mAdaptedMonthDays.get(month);
    }

    /** The month index and grid position of the date's cell. */
    private static int[] cell(int date) {
        for (int month = 0; month < 3; month++) {
            ArrayList<MonthDayData> days = days(month);
            for (int i = 0; i < days.size(); i++) {
                if (!days.get(i).issEmptyDay() && days.get(i).getCompressedDate() == date) {
                    return new int[] { month, i };
                }
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    /**
     * Builds a new cell view for the date's grid position.
     */
    private static View cellView(Activity cal, int date) {
        int[] at = cell(date);
        GridView grid = (GridView) cal.findViewById(GRIDS[at[0]]);
        return grid.getAdapter().getView(at[1], null, grid);
    }

    /**
     * Expects the cell's background to be a ColorDrawable and returns its colour.
     */
    private static int cellColour(Activity cal, int date) {
        return ((ColorDrawable) cellView(cal, date).findViewById(R.id.grid_dayitem_background)
                .getBackground()).getColor();
    }

    private static int cellIcon(Activity cal, int date) {
        return cellView(cal, date).findViewById(R.id.day_item_image).getVisibility();
    }

    private int colour(int id) {
        return app.getResources().getColor(id);
    }

    /**
     * Takes the last two digits of the date as the day of the month.
     */
    private static int dayOfMonth(int fromToday) {
        return date(fromToday) % 100;
    }

    /** The date as the calendar writes it: day, month name, year. */
    private static String dateText(int fromToday) {
        // The day has no leading zero and the month name is in the UK locale, as on the date
        // buttons.
        GregorianCalendar day = new GregorianCalendar();
        day.add(Calendar.DATE, fromToday);
        return day.get(Calendar.DATE) + " " + day.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.UK)
                + " " + day.get(Calendar.YEAR);
    }
}
