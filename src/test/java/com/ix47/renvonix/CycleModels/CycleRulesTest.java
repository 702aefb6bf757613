package com.ix47.renvonix.CycleModels;

import android.app.Activity;
import android.database.Cursor;

import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.CalendarModels.MonthDayData;
import com.ix47.renvonix.CalendarTestSupport;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.ViewControllers.CalendarMonthsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static com.ix47.renvonix.CalendarTestSupport.date;
import static com.ix47.renvonix.CalendarTestSupport.idle;
import static com.ix47.renvonix.CalendarTestSupport.intQuery;
import static org.junit.Assert.assertEquals;

/**
 * The rules under the calendar jobs: CalculationsThread's recalculation when a period day is added
 * or removed, and CycleForecastUtils' forecast of the cycles after the last stored one.
 */
@RunWith(RobolectricTestRunner.class)
public class CycleRulesTest {

    private static final String PERIOD_DAY = "SELECT IsPeriodDay FROM Day WHERE Date = ?";

    @Before
    public void setUp() throws Exception {
        CalendarTestSupport.freshHost();
        CalendarTestSupport.signedInUser(true);
    }

    @Test
    public void recalculationAfterAPeriodDayIsRemovedOrAdded() {
        // Cycles from a period 10 days ago (-10 to +17, period -10 to -6); the next from +18.
        CalendarMonthsActivity cal = CalendarTestSupport.openCalendar(10);
        int current = intQuery("SELECT CycleId FROM Day WHERE Date = ?", date(0));
        assertEquals(current, new Queries(cal).getLastPeriodDayForCycle(current).getmCycleId());

        // Removing the period's last day unmarks that day only.
        recalculate(cal, date(-6), false);
        assertEquals(0, intQuery(PERIOD_DAY, date(-6)));
        assertEquals(1, intQuery(PERIOD_DAY, date(-7)));
        assertEquals(4, intQuery("SELECT PeriodsLength FROM Cycle WHERE Id = ?", current));

        // A period day 5 days before the next period starts the next cycle there: the days up to
        // that period move into it, and the current cycle ends the day before.
        recalculate(cal, date(13), true);
        assertEquals(date(13), intQuery("SELECT StartDate FROM Cycle WHERE Id = ?", current + 1));
        for (int day = 13; day <= 18; day++) {
            assertEquals(current + 1, intQuery("SELECT CycleId FROM Day WHERE Date = ? AND IsPeriodDay = 1", date(day)));
        }
        assertEquals(date(12), intQuery("SELECT EndDate FROM Cycle WHERE Id = ?", current));
        assertEquals(23, intQuery("SELECT CL FROM Cycle WHERE Id = ?", current));
        assertEquals(date(12), intQuery("SELECT MAX(Date) FROM Day WHERE CycleId = ?", current));
    }

    @Test
    public void recalculationKeepsCycleLengthsAndHoldsTheLutealAverage() {
        CalendarMonthsActivity cal = CalendarTestSupport.openCalendar(10);
        int current = intQuery("SELECT CycleId FROM Day WHERE Date = ?", date(0));

        // A cycle that ovulated on day 22 has a luteal phase of 28 - 22 = 6 days; the average
        // that becomes MLP is held at 9.
        CalendarTestSupport.db().execSQL("UPDATE Cycle SET CMLOD = 22 WHERE Id = ?", new Object[] { current });
        recalculate(cal, date(-6), false);
        assertEquals(9, intQuery("SELECT MLP FROM Settings"));

        // Removing the period's first day moves that day to the cycle before, which grows to 29
        // days; this cycle keeps its other 27, and the next period stays with the next cycle.
        recalculate(cal, date(-10), false);
        assertEquals(current - 1, intQuery("SELECT CycleId FROM Day WHERE Date = ?", date(-10)));
        assertEquals(date(-10), intQuery("SELECT EndDate FROM Cycle WHERE Id = ?", current - 1));
        assertEquals(29, intQuery("SELECT CL FROM Cycle WHERE Id = ?", current - 1));
        assertEquals(27, intQuery("SELECT CL FROM Cycle WHERE Id = ?", current));
        assertEquals(date(17), intQuery("SELECT MAX(Date) FROM Day WHERE CycleId = ?", current));
        assertEquals(1, intQuery("SELECT IsPeriodDay FROM Day WHERE Date = ? AND CycleId = ?", date(18), current + 1));
    }

    @Test
    public void forecastWritesWholeCyclesWithTestsAndRemindersFromToday() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarGlobals.setCurrentDateDetails(Calendar.getInstance());
        CycleDatabase db = new CycleDatabase(host);
        CycleData last = db.addCycle(new CycleData(UserData.mCurrentUser.getmAppUserId(), date(-37),
                date(-10), CycleGlobals.CycleType.Normal, 28, 14, 14, 14));

        // The calendar's last shown day, 30 days on, falls in the second forecast cycle.
        ArrayList<ArrayList<MonthDayData>> months = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            months.add(new ArrayList<MonthDayData>());
        }
        int end = date(30);
        months.get(2).add(new MonthDayData(end % 100, end / 100 % 100, end / 10000, "", 1,
                CalendarGlobals.CalendarDateState.Future));
        new CycleForecastUtils(host).runForecastForOldUser(months, last.getmCycleId());

        try (Cursor cycles = CalendarTestSupport.db().rawQuery(
                "SELECT StartDate, EndDate FROM Cycle WHERE Id > ? ORDER BY Id",
                new String[] { String.valueOf(last.getmCycleId()) })) {
            assertEquals(2, cycles.getCount());
            for (int i = 0; cycles.moveToNext(); i++) {
                assertEquals(date(-9 + 28 * i), cycles.getInt(0));
                assertEquals(date(18 + 28 * i), cycles.getInt(1));
            }
        }
        // Index 0-4 period at Medium, 7-17 fertile, 13 ovulation (MLOD 14), the last two pregnancy.
        String role = "SELECT IsPeriodDay * 1000 + IsFertileDay * 100 + IsOvulationDay * 10 + IsPregnancyDay"
                + " FROM Day WHERE Date = ?";
        for (int index = 0; index < 56; index++) {
            int i = index % 28;
            int expected = (i < 5 ? 1000 : 0) + (i >= 7 && i <= 17 ? 100 : 0) + (i == 13 ? 10 : 0)
                    + (i >= 26 ? 1 : 0);
            assertEquals("index " + index, expected, intQuery(role, date(index - 9)));
        }
        assertEquals(2, intQuery("SELECT BleedIntensity FROM Day WHERE Date = ?", date(-9)));
        // Each test day gets its test; days from today on also a 7:00 am reminder in the calendar.
        assertEquals(26, intQuery("SELECT COUNT(*) FROM Test"));
        assertEquals(22, intQuery("SELECT COUNT(*) FROM Test WHERE TestTypeId = 1"));
        assertEquals(24, intQuery("SELECT COUNT(*) FROM Reminder r JOIN Test t ON r.TestId = t.Id"
                + " JOIN Day d ON t.DayId = d.Id WHERE d.Date >= ? AND r.Time = 700", date(0)));
        assertEquals(24, intQuery("SELECT COUNT(*) FROM Reminder"));
        try (Cursor events = host.getContentResolver().query(
                android.provider.CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(24, events.getCount());
        }
    }

    @Test
    public void averagesReadTheUsersOwnMostRecentCycles() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CycleDatabase db = new CycleDatabase(host);
        int user = UserData.mCurrentUser.getmAppUserId();
        // The user's past cycles, oldest first, as { CL, LP }; then a cycle of another user.
        int[][] cycles = { { 35, 10 }, { 28, 14 }, { 30, 13 }, { 20, 9 } };
        for (int i = 0; i < cycles.length; i++) {
            db.addCycle(new CycleData(0, i < 3 ? user : user + 1, date(-100 + 30 * i), date(-71 + 30 * i),
                    0, true, cycles[i][0], cycles[i][1], 14, 14));
        }
        UserData.mCurrentUserSettings.setmHistoricalTimeFrame(2);
        Queries queries = new Queries(host);
        assertEquals(Arrays.asList(30, 28), queries.getCycleLengthsFromPreviousCycles(user, 2));
        assertEquals(Arrays.asList(13, 14), queries.getLutealPhaseLengthsFromPreviousCycles(user, 2));
        assertEquals(29, db.getMCLOfAllCyclesForUser(user, date(0)));
        assertEquals(13, db.getMLPOfAllCyclesForUser(user, date(0)));
    }

    @Test
    public void longerCyclesReachTheSettingsAndEveryForecastCycle() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarGlobals.setCurrentDateDetails(Calendar.getInstance());
        CycleDatabase db = new CycleDatabase(host);
        int user = UserData.mCurrentUser.getmAppUserId();
        db.addCycle(new CycleData(user, date(-100), date(-56), CycleGlobals.CycleType.Normal, 45, 14, 31, 31));
        CycleData last = db.addCycle(new CycleData(user, date(-55), date(-11), CycleGlobals.CycleType.Normal, 45, 14, 31, 31));
        // Two past cycles of 45 days make the mean cycle length 45.
        new CycleDataUtils(host).updateOvulationData(0);
        assertEquals(45, UserData.mCurrentUserSettings.getmMCL());

        // Three 28-day forecast cycles from -10 to +73 (the calendar's last day, +60, in the third),
        // then dealt out again at 45 days: the third cycle gets days after the second.
        ArrayList<ArrayList<MonthDayData>> months = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            months.add(new ArrayList<MonthDayData>());
        }
        months.get(2).add(new MonthDayData(date(60) % 100, date(60) / 100 % 100, date(60) / 10000, "", 1,
                CalendarGlobals.CalendarDateState.Future));
        CycleForecastUtils forecast = new CycleForecastUtils(host);
        forecast.runForecastForOldUser(months, last.getmCycleId());
        CycleGlobals.mForecastedCycleLength = 45;
        forecast.runForecastForChangedData(date(-11));
        int third = last.getmCycleId() + 3;
        assertEquals(45, intQuery("SELECT COUNT(*) FROM Day WHERE CycleId = ?", third));
        assertEquals(date(80), intQuery("SELECT StartDate FROM Cycle WHERE Id = ?", third));
        assertEquals(date(124), intQuery("SELECT EndDate FROM Cycle WHERE Id = ?", third));
    }

    private static void recalculate(CalendarMonthsActivity cal, int date, boolean period) {
        CycleDayData day = new Queries(cal).getCycleDay(UserData.mCurrentUser.getmAppUserId(), date);
        day.setsPeriodDay(period);
        new CalculationsThread(cal, false).reCalculateCycles(null, day);
        idle();
    }
}
