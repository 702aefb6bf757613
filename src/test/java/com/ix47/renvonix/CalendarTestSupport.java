package com.ix47.renvonix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ix47.renvonix.CalendarModels.MonthCalendarData;
import com.ix47.renvonix.CycleModels.FertilityTest;
import com.ix47.renvonix.Database.LotusContentProvider;
import com.ix47.renvonix.Database.LotusDatabase;
import com.ix47.renvonix.Database.Provider;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Encryption.LotusCipher;
import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.Globals.UserSessionManager;
import com.ix47.renvonix.RSS.RSSThread;
import com.ix47.renvonix.ServerData.SyncService;
import com.ix47.renvonix.UserModels.AppUser;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.UserModels.UserSettings;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.CycleGenerator;
import com.ix47.renvonix.ViewControllers.CalendarDayFragment;
import com.ix47.renvonix.ViewControllers.CalendarMonthsActivity;
import com.ix47.renvonix.ViewControllers.PickPeriodActivity;
import com.ix47.renvonix.stubs.WebServiceStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh host (permissions, calendar stand-in, a fresh database, the app's
 * static state cleared), AsyncTasks run in place so their results can be checked after the main
 * looper idles, users stored as sign-up stores them, the period pick and the calendar, the next
 * started screen, and plain reads of the app's database.
 */
public final class CalendarTestSupport {

    /** The period calendarAfterPick() picks, in days before today (the pick offers the last 40). */
    public static final int DAYS_AGO = 10;

    private CalendarTestSupport() {}

    /**
     * Installs the host, clears the singletons a former test may have left, runs AsyncTasks in
     * place; returns the web services stand-in.
     */
    public static WebServiceStub freshHost() throws Exception {
        WebServiceStub server = AppHost.install(RuntimeEnvironment.getApplication());
        freshDatabase();
        staticField(MonthCalendarData.class, "sMonthCalendarData").set(null, null);
        // The sync adapter would stay bound to an earlier test's application.
        staticField(SyncService.class, "sSyncAdapter").set(null, null);
        RSSThread.get().mRSSItems.clear();
        UserData.mCurrentUser = null;
        UserData.mCurrentUserSettings = null;
        LotusApplication.forceUpdateCalendar = false;
        LotusApplication.CalendarUpdatedFromServer = false;
        CalendarDayFragment.SetReCalculationRequired(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    /**
     * The database singleton outlives the previous test's application: closes and drops it, and
     * starts the manifest's provider again on a fresh copy of the seed database (also for a test
     * that starts over within itself).
     */
    public static void freshDatabase() throws Exception {
        Field database = staticField(LotusDatabase.class, "_Instance");
        LotusDatabase open = (LotusDatabase) database.get(null);
        if (open != null) {
            open.getInnerSqlLiteDatabase().close();
        }
        database.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("lotusdata.sqlite3");
        Robolectric.setupContentProvider(LotusContentProvider.class, Provider.PROVIDER_NAME);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Stores a user and its settings as SignupActivity does, the password through LotusCipher:
     * 28-day cycles, 5-day periods, fertility and pregnancy tests on, MLOD 14, MLP 14, time frame
     * 13, no cloud backup.
     */
    public static AppUser addUser(String email, String password, boolean reminders) {
        AppUser user = cycleDatabase().addAppUser(new AppUser("Ann Example", email,
                new LotusCipher().encryptPassword(password), 19900101, "Ireland"));
        cycleDatabase().addUserSettings(new UserSettings(user.getmAppUserId(), true, true, reminders,
                28, 5, 28, 14, 14, 13, false));
        return user;
    }

    /** A user stored as addUser stores one, made the current user and signed in. */
    public static void signedInUser(boolean reminders) {
        AppUser user = addUser("ann@example.com", "secret1", reminders);
        cycleDatabase().setCurrentAppUser(user.getmAppUserId());
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession(
                Integer.toString(user.getmAppUserId()), user.getmEmail());
    }

    private static CycleDatabase cycleDatabase() {
        return new CycleDatabase(Robolectric.buildActivity(Activity.class).get());
    }

    public static SQLiteDatabase db() {
        return LotusDatabase.getInstance(RuntimeEnvironment.getApplication()).getInnerSqlLiteDatabase();
    }

    /** The first column of the first row, or -1 when there is no row. */
    public static int intQuery(String sql, Object... args) {
        String[] text = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            text[i] = String.valueOf(args[i]);
        }
        try (Cursor c = db().rawQuery(sql, text)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Runs what the main thread has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main thread has due within the next millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that from started last, which must be of the expected class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** The first visible view under root whose text is the given one, or null. */
    private static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The period pick (PickPeriodActivity) with the day that many days ago tapped and confirmed. */
    public static PickPeriodActivity pickPeriod(int daysAgo) {
        PickPeriodActivity pick = Robolectric.buildActivity(PickPeriodActivity.class).setup().get();
        GridView days = (GridView) pick.findViewById(R.id.grid_single_month);
        int position = 40 - daysAgo;
        days.performItemClick(days.getAdapter().getView(position, null, days), position, position);
        findByText(pick.getWindow().getDecorView(), pick.getString(R.string.label_confirm)).performClick();
        idle();
        return pick;
    }

    /**
     * A fresh host, a user signed in without reminders, the period picked DAYS_AGO and the
     * calendar the pick opens, on screen.
     */
    public static CalendarMonthsActivity calendarAfterPick() throws Exception {
        freshHost();
        signedInUser(false);
        return follow(pickPeriod(DAYS_AGO), CalendarMonthsActivity.class);
    }

    /** Cycles made as the period pick makes them, from a last period the given days ago. */
    public static void generateCycles(int pickedDaysAgo) {
        GregorianCalendar picked = new GregorianCalendar();
        picked.add(Calendar.DATE, -pickedDaysAgo);
        new CycleGenerator(RuntimeEnvironment.getApplication()).generate(picked);
    }

    /** Cycles as the period pick makes them, then the calendar opened as sign-in opens it. */
    public static CalendarMonthsActivity openCalendar(int pickedDaysAgo) {
        generateCycles(pickedDaysAgo);
        CalendarMonthsActivity cal = Robolectric.buildActivity(CalendarMonthsActivity.class).setup().get();
        idle();
        return cal;
    }

    /**
     * Records a fertility test on the given day as the day editor does: added, its result set and
     * its meter value entered.
     */
    public static void addFertilityTest(Activity activity, Date day, boolean positive, double value) {
        CycleDatabase db = new CycleDatabase(activity);
        int dayId = db.getDayIdAndCycleIdWithDate(Convert.getIntFromDate(day), UserData.mCurrentUser.getmAppUserId())[0];
        int testId = db.addFertilityTest(new FertilityTest(dayId, 0, 0.0, 1)).getmTestId();
        db.updateTest(testId, positive ? 1 : 0);
        db.updateMeterValue(testId, value);
    }

    /** Marks the cycle that holds the given day as a real (confirmed) one; returns its id. */
    public static int confirmCycleOf(Activity activity, Date day) {
        CycleDatabase db = new CycleDatabase(activity);
        int cycleId = db.getDayIdAndCycleIdWithDate(Convert.getIntFromDate(day), UserData.mCurrentUser.getmAppUserId())[1];
        db.updateCycleActual(cycleId, true);
        return cycleId;
    }

    /** The date that many days from today (negative: before). */
    public static Date daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day.getTime();
    }

    /** yyyymmdd of today plus the given days. */
    public static int date(int fromToday) {
        GregorianCalendar day = new GregorianCalendar();
        day.add(Calendar.DATE, fromToday);
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DATE);
    }
}
