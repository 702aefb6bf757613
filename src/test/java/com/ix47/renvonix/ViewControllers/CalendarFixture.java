package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.ix47.renvonix.AppHost;
import com.ix47.renvonix.CycleModels.FertilityTest;
import com.ix47.renvonix.Database.LotusDatabase;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Globals.UserSessionManager;
import com.ix47.renvonix.R;
import com.ix47.renvonix.RSS.RSSThread;
import com.ix47.renvonix.UserModels.AppUser;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.UserModels.UserSettings;
import com.ix47.renvonix.Utilities.Convert;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests of the calendar's side screens: a signed-in user whose cycles come from the
 * period pick, and the calendar that the pick opens. AsyncTasks run at once on the calling thread.
 */
final class CalendarFixture {

    /** The period is picked this many days before today (PickPeriodActivity offers the last 40). */
    static final int DAYS_AGO = 10;

    private CalendarFixture() {}

    /**
     * Fresh singletons; a user saved as sign-up saves one (28-day cycles, 5-day periods, time
     * frame 13) and signed in; PickPeriodActivity confirmed on the day DAYS_AGO; the calendar it
     * opens, on screen.
     */
    static CalendarMonthsActivity openCalendar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = LotusDatabase.class.getDeclaredField("_Instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RSSThread.get().mRSSItems.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppHost.install(app);

        PickPeriodActivity pick = Robolectric.buildActivity(PickPeriodActivity.class).setup().get();
        CycleDatabase db = new CycleDatabase(pick);
        AppUser user = db.addAppUser(new AppUser("Ann Lee", "ann@example.com", "secret", 19900101, "Ireland"));
        db.addUserSettings(new UserSettings(user.getmAppUserId(), true, true, false, 28, 5, 28, 14, 14, 13, false));
        db.setCurrentAppUser(user.getmAppUserId());
        new UserSessionManager(app).createUserLoginSession(Integer.toString(user.getmAppUserId()), user.getmEmail());

        GridView days = (GridView) pick.findViewById(R.id.grid_single_month);
        int picked = 40 - DAYS_AGO;
        days.performItemClick(days.getAdapter().getView(picked, null, days), picked, picked);
        pick.confirmButtonHandler(null);
        return follow(pick, CalendarMonthsActivity.class);
    }

    /**
     * Records a fertility test on the given day as the day editor does: added, its result set and
     * its meter value entered.
     */
    static void addFertilityTest(Activity activity, Date day, boolean positive, double value) {
        CycleDatabase db = new CycleDatabase(activity);
        int dayId = db.getDayIdAndCycleIdWithDate(Convert.getIntFromDate(day), UserData.mCurrentUser.getmAppUserId())[0];
        int testId = db.addFertilityTest(new FertilityTest(dayId, 0, 0.0, 1)).getmTestId();
        db.updateTest(testId, positive ? 1 : 0);
        db.updateMeterValue(testId, value);
    }

    /** The date that many days from today (negative: before). */
    static Date daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day.getTime();
    }

    /** Starts the activity that from started last, which must be of the expected class. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle(0);
        return activity;
    }

    /** Runs what the main thread has due within the next millis. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
