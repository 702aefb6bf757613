package com.ix47.renvonix;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ix47.renvonix.CalendarModels.MonthCalendarData;
import com.ix47.renvonix.Database.LotusContentProvider;
import com.ix47.renvonix.Database.LotusDatabase;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.Globals.UserSessionManager;
import com.ix47.renvonix.UserModels.AppUser;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.UserModels.UserSettings;
import com.ix47.renvonix.Utilities.CycleGenerator;
import com.ix47.renvonix.ViewControllers.CalendarDayFragment;
import com.ix47.renvonix.ViewControllers.CalendarMonthsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the calendar tests share: a fresh host (permissions, calendar stand-in, the app's static
 * state cleared), AsyncTasks run in place so their results can be checked after the main looper
 * idles, a signed-in user made as sign-up makes one, and plain reads of the app's database.
 */
public final class CalendarTestSupport {

    private CalendarTestSupport() {}

    /** Installs the host, clears the singletons a former test may have left, runs AsyncTasks in place. */
    public static Application freshHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        Field database = LotusDatabase.class.getDeclaredField("_Instance");
        database.setAccessible(true);
        LotusDatabase open = (LotusDatabase) database.get(null);
        if (open != null) {
            open.getInnerSqlLiteDatabase().close();
        }
        database.set(null, null);
        // A test that starts over within itself gets the seed database again, and the app's
        // content provider a new hold on it.
        app.deleteDatabase("lotusdata.sqlite3");
        Robolectric.setupContentProvider(LotusContentProvider.class, "com.ix47.renvonix");
        Field calendar = MonthCalendarData.class.getDeclaredField("sMonthCalendarData");
        calendar.setAccessible(true);
        calendar.set(null, null);
        UserData.mCurrentUser = null;
        UserData.mCurrentUserSettings = null;
        LotusApplication.forceUpdateCalendar = false;
        LotusApplication.CalendarUpdatedFromServer = false;
        CalendarDayFragment.SetReCalculationRequired(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return app;
    }

    /**
     * Stores a signed-in user with the given averages and testing flags, the way SignupActivity
     * does (MLOD = cycle length - 14, MLP 14, time frame 13, no cloud backup).
     */
    public static void signedInUser(int cycleLength, int periodLength, boolean fertility,
            boolean pregnancy, boolean reminders) {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        CycleDatabase db = new CycleDatabase(host);
        AppUser user = db.addAppUser(new AppUser("Ann Example", "ann@example.org", "cipher", 19900101, "Norway"));
        UserSettings settings = db.addUserSettings(new UserSettings(user.getmAppUserId(), fertility, pregnancy,
                reminders, cycleLength, periodLength, cycleLength, cycleLength - 14, 14, 13, false));
        UserData.mCurrentUser = user;
        UserData.mCurrentUserSettings = settings;
        new UserSessionManager(host).createUserLoginSession(Integer.toString(user.getmAppUserId()),
                user.getmEmail());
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

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The first visible view under root whose text is the given one, or null. */
    public static View findByText(View root, String text) {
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

    /** yyyymmdd of today plus the given days. */
    public static int date(int fromToday) {
        GregorianCalendar day = new GregorianCalendar();
        day.add(Calendar.DATE, fromToday);
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DATE);
    }
}
