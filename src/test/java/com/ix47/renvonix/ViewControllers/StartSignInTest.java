/*
 * Tests of the launcher activity and of signing in on LoginActivity. setUp calls freshHost before
 * every test. addUser puts accounts in place, and the private signIn fills the form and clicks the
 * sign-in button. Results are read from the next started activity, the latest toast,
 * CycleDatabase's remembered user id and UserData.mCurrentUser.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleGlobals;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.AppUser;
import com.ix47.renvonix.UserModels.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.ix47.renvonix.CalendarTestSupport.addUser;
import static com.ix47.renvonix.CalendarTestSupport.freshHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 (the start shows the login screen) and J3 (sign in). */
@RunWith(RobolectricTestRunner.class)
public class StartSignInTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshHost();
    }

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        // The launcher activity is found through the package manager's launch intent. Its class is
        // loaded by name and built with that same intent, so the test checks the manifest's choice
        // rather than naming LoginActivity up front.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(activity instanceof LoginActivity);
        assertFalse(activity.isFinishing());
        // All five of the login form's views must be on screen.
        for (int id : new int[] {R.id.login_email, R.id.login_password, R.id.login_rememberme,
                R.id.login_signinbutton, R.id.login_signupbutton}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void signInChecksThePasswordAndOpensThePeriodPick() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        addUser("ann@example.com", "secret1", false);

        // A wrong password must give the incorrect-password toast, start no activity and keep the
        // login screen open.
        signIn(login, "ann@example.com", "secret2", false);
        assertEquals(login.getString(R.string.incorrect_password), toastText());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        signIn(login, "ann@example.com", "secret1", false);
        assertEquals(PickPeriodActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Remember me was unchecked, so the remembered user id must stay 0.
        assertEquals(0, new CycleDatabase(login).getRememberedUserId());
    }

    @Test
    public void rememberedUserWithCyclesSkipsTheLoginToTheCalendar() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        addUser("ann@example.com", "secret1", false);
        AppUser bea = addUser("bea@example.com", "secret2", false);
        // Bea is given one cycle, so her sign-in goes to the calendar rather than to the period
        // pick.
        new CycleDatabase(login).addCycle(new CycleData(bea.getmAppUserId(), 20160301, 20160328,
                CycleGlobals.CycleType.Normal, 28, 14, 14, 14));

        signIn(login, "bea@example.com", "secret2", true);
        assertEquals(CalendarMonthsActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The current user is cleared, so the new LoginActivity has to restore bea from the
        // remembered id by itself. The check afterwards shows that it set mCurrentUser again.
        UserData.mCurrentUser = null;
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(CalendarMonthsActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
        assertEquals("bea@example.com", UserData.mCurrentUser.getmEmail());
    }

    private static void signIn(LoginActivity login, String email, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_rememberme)).setChecked(remember);
        login.findViewById(R.id.login_signinbutton).performClick();
    }

    private static String toastText() {
        // Toasts here use a custom layout, so the text is read from its toast_text view rather
        // than from the toast's message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text))
                .getText().toString();
    }
}
