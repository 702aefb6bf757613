/*
 * Tests that drive sign-up, password reset, backup upload and download, restore and profile
 * editing through the app's activities against the WebServiceStub returned by freshHost. They
 * check both sides: the server through hasUser, userField, userData and resetCodeFor, and the
 * device database through raw SQL on db(). Sync work is run explicitly with
 * AppHost.runRequestedSyncs, mostly followed by idle() so that results posted back to the main
 * thread are applied. Most tests start with the signUp helper, which creates a new user with the
 * password secret1.
 */
package com.ix47.renvonix.ViewControllers;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ix47.renvonix.AppHost;
import com.ix47.renvonix.CalendarModels.MonthDayData;
import com.ix47.renvonix.Encryption.LotusCipher;
import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.R;
import com.ix47.renvonix.ServerData.SyncAdapter;
import com.ix47.renvonix.ServerData.SyncClient;
import com.ix47.renvonix.ServerData.SyncOption;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.stubs.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import static com.ix47.renvonix.CalendarTestSupport.db;
import static com.ix47.renvonix.CalendarTestSupport.follow;
import static com.ix47.renvonix.CalendarTestSupport.freshDatabase;
import static com.ix47.renvonix.CalendarTestSupport.freshHost;
import static com.ix47.renvonix.CalendarTestSupport.idle;
import static com.ix47.renvonix.CalendarTestSupport.intQuery;
import static com.ix47.renvonix.CalendarTestSupport.pickPeriod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that talk to the web services (J2, J4, J5, J6, J7, J19), run through the app's screens
 * against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceJobsTest {

    /**
     * The counter makes each newEmail address unique within a run. Adding System.nanoTime keeps
     * addresses apart across runs against the same server.
     */
    private static final AtomicInteger sUsers = new AtomicInteger();

    private Application app;
    private WebServiceStub server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // freshHost returns the server object the app talks to in these tests, and the assertions
        // read it.
        server = freshHost();
    }

    @Test
    public void signUpCreatesTheUserOnTheServerAndLocallyAndOpensThePeriodPick() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_signupbutton).performClick();
        SignupActivity signup = follow(login, SignupActivity.class);
        String email = newEmail();
        fillSignup(signup, "Ann Example", email, "secret1", true);
        // This overrides the pregnancy toggle that fillSignup turned on, which is why the second
        // Settings column is expected to be 0.
        setChecked(signup, R.id.signup_pregnancyteststoggle, false);

        signup.findViewById(R.id.signup_countrytoggle).performClick();
        // The toggle shows the country dialog, and idling lets it attach before pickCountry looks
        // it up by its tag.
        idle();
        pickCountry(signup, "Ireland");
        assertEquals("Ireland", text(signup, R.id.signup_countrytext));

        signup.findViewById(R.id.signup_termsDetailsText).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns. The later check
        // therefore sees the activity started by the start button, not this one.
        assertEquals(PoliciesOfUseActivity.class.getName(),
                shadowOf(signup).getNextStartedActivity().getComponent().getClassName());

        signup.findViewById(R.id.signup_startbutton).performClick();
        idle();

        // The password is stored in LotusCipher's encrypted form on both sides, so equality
        // depends on encryptPassword giving the same output for the same input.
        String cipher = new LotusCipher().encryptPassword("secret1");
        assertTrue(server.hasUser(email));
        assertEquals("Ann Example", server.userField(email, "fullName"));
        assertEquals(cipher, server.userField(email, "password"));
        assertEquals("Ireland", server.userField(email, "country"));
        // The date fields 15, 03 and 1990 from fillSignup are stored as yyyyMMdd: 19900315.
        assertEquals("19900315", server.userField(email, "dateOfBirth"));

        assertEquals("Ann Example|" + cipher + "|19900315|Ireland",
                row("SELECT Fullname || '|' || Password || '|' || DateOfBirth || '|' || Country"
                        + " FROM AppUser WHERE Email = ?", email));
        // Fertility 1, pregnancy 0 (overridden above), reminders 1, cycle length 28, period length
        // 5 and cloud backup 1, as the form was filled.
        assertEquals("1|0|1|28|5|1", row("SELECT s.TestingFertility || '|' || s.TestingPregnancy"
                + " || '|' || s.UsingReminders || '|' || s.AverageCycleLength || '|'"
                + " || s.AveragePeriodsLength || '|' || s.UsingCloudBackup FROM Settings s"
                + " JOIN AppUser u ON u.Id = s.UserId WHERE u.Email = ?", email));
        assertEquals(PickPeriodActivity.class.getName(),
                shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpTheServerRefusesGivesItsMessageAndStays() throws Exception {
        String email = signUp(false);
        // Emptying the device database leaves the user only on the server, as seen from a second
        // device.
        freshDatabase(); // another device
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The address is taken under another password: not found by it, then not created.
        fillSignup(signup, "Ann Example", email, "other12", false);
        signup.findViewById(R.id.signup_startbutton).performClick();
        idle();
        // After the refusal the loading screen must be hidden again and the server's message
        // shown.
        assertEquals(View.GONE, signup.findViewById(R.id.signup_loadingscreen).getVisibility());
        assertEquals(signup.getString(R.string.problem_updating_user_details_try_later), latestToastText());
    }

    @Test
    public void signUpRefusesMissingEntriesWithTheirMessage() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        String email = newEmail();
        // An empty password in both password fields is refused first with the no_password toast.
        fillSignup(signup, "Ann Example", email, "", true);
        signup.findViewById(R.id.signup_startbutton).performClick();
        idle();
        assertEquals(signup.getString(R.string.no_password), latestToastText());

        fillSignup(signup, "Ann Example", email, "secret1", true);
        // The second attempt has a valid password but unticks the terms, which gives the terms
        // toast.
        setChecked(signup, R.id.signup_terms_conditions_toggle, false);
        signup.findViewById(R.id.signup_startbutton).performClick();
        idle();
        assertEquals(signup.getString(R.string.terms_conditions_not_accepted), latestToastText());

        // Neither refused attempt may leave a user on the server, a local AppUser row or a started
        // activity.
        assertFalse(server.hasUser(email));
        assertNull(row("SELECT Id FROM AppUser WHERE Email = ?", email));
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsTheNewPasswordOnTheServerAndForSignIn() throws Exception {
        String email = signUp(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_forgotpassword);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);

        type(forgot, R.id.forgotpassword_email, email);
        // Sending the code must reveal the reset fields. The code is then read from the server's
        // record for this address.
        forgot.findViewById(R.id.forgotpassword_sendcodebutton).performClick();
        idle();
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgotpassword_resetlayout).getVisibility());
        String code = server.resetCodeFor(email);
        assertNotNull(code);

        type(forgot, R.id.forgotpassword_resetcode, code);
        type(forgot, R.id.forgotpassword_newpassword, "changed2");
        forgot.findViewById(R.id.forgotpassword_setpasswordbutton).performClick();
        idle();
        // The new password must be stored encrypted on the server and in the local AppUser row.
        String cipher = new LotusCipher().encryptPassword("changed2");
        assertEquals(cipher, server.userField(email, "password"));
        assertEquals(cipher, row("SELECT Password FROM AppUser WHERE Email = ?", email));
        assertTrue(forgot.isFinishing());

        // The login screen built before the reset is reused, and it opens the period pick because
        // this user has no cycles yet.
        assertEquals(PickPeriodActivity.class.getName(), signIn(login, email, "changed2"));
        assertEquals(email, UserData.mCurrentUser.getmEmail());
    }

    @Test
    public void calendarStoppingWithCloudBackupUploadsTheDatabase() throws Exception {
        String email = signUp(true);
        pickPeriod(35);
        ActivityController<CalendarMonthsActivity> calendar =
                Robolectric.buildActivity(CalendarMonthsActivity.class).setup();
        idle();
        // Pausing and stopping the calendar with cloud backup on requests an upload, and
        // runRequestedSyncs carries it out.
        calendar.pause().stop();
        AppHost.runRequestedSyncs(app);

        byte[] uploaded = server.userData(email);
        assertNotNull(uploaded);
        // The upload is a whole SQLite file. It is written to the cache folder and opened
        // read-only to compare it with the device.
        SQLiteDatabase copy = openCopy(uploaded);
        int uploadedCycles = Integer.parseInt(row(copy, "SELECT COUNT(*) FROM Cycle"));
        assertEquals(intQuery("SELECT COUNT(*) FROM Cycle"), uploadedCycles);
        // More than one cycle is required, so an empty upload cannot pass the count match.
        assertTrue(uploadedCycles > 1);
        assertEquals(email, row(copy, "SELECT Email FROM AppUser WHERE Email = ?", email));
        copy.close();
    }

    @Test
    public void calendarDownloadsTheServersDataOnlyWhenItIsNewer() throws Exception {
        signUp(true);
        pickPeriod(35);
        // These are the ids of the three most recent days dated today or earlier, newest first and
        // comma-joined. The int date from Convert is passed as a string argument. With fewer than
        // three such rows, days[2] throws.
        String[] days = row("SELECT group_concat(Id) FROM (SELECT Id FROM Day WHERE Date <= ?"
                + " ORDER BY Date DESC LIMIT 3)", Convert.getIntFromDate(new Date()) + "").split(",");
        // Only the two newest days are logged before the upload; the third is logged later.
        String[] loggedDays = {days[0], days[1]};
        for (String day : loggedDays) {
            db().execSQL("UPDATE Day SET SexualActivity = 1 WHERE Id = ?", new Object[]{day});
        }
        // The id and start date of the lowest-id cycle are kept as "Id|StartDate", so the download
        // can be shown to bring back that very row.
        String firstCycle = row("SELECT Id || '|' || StartDate FROM Cycle ORDER BY Id LIMIT 1");
        // sendDatabaseToServer only requests the upload, and runRequestedSyncs performs it.
        SyncClient.sendDatabaseToServer(app);
        AppHost.runRequestedSyncs(app);

        // A day logged after the upload, while the server could not be reached: the device's
        // data is the newer, so nothing is downloaded and the day stays.
        db().execSQL("UPDATE Day SET SexualActivity = 1 WHERE Id = ?", new Object[]{days[2]});
        // Opening the calendar starts a check against the server, and the requested sync then
        // runs.
        Robolectric.buildActivity(CalendarMonthsActivity.class).setup();
        idle();
        AppHost.runRequestedSyncs(app);
        idle();
        // Device data newer than the upload must not be replaced, so the flag stays false and the
        // third day stays logged.
        assertFalse(LotusApplication.CalendarUpdatedFromServer);
        assertEquals("1", row("SELECT SexualActivity FROM Day WHERE Id = ?", days[2]));

        // Changed here, but dated before the server's copy, as when another device has uploaded
        // since: the server holds the newer data.
        db().execSQL("UPDATE Day SET SexualActivity = 0");
        // The cycle removed here must come back from the server's copy.
        db().execSQL("DELETE FROM Cycle WHERE Id = ?", new Object[]{firstCycle.split("\\|")[0]});
        // Dating the local data far back makes the server's copy the newer one.
        db().execSQL("UPDATE Configuration SET LastModified = '2000-01-01 00:00:00'");

        CalendarMonthsActivity calendar = Robolectric.buildActivity(CalendarMonthsActivity.class)
                .setup().get();
        idle();
        // Before the sync runs, the grids show none of the logged days that were just cleared.
        assertEquals(0, shownLoggedDays(calendar));
        AppHost.runRequestedSyncs(app);
        idle();

        // After the download the first cycle is back with the same id and start date. The two days
        // logged before the upload are logged again, and the grids now show exactly those two.
        assertEquals(firstCycle, row("SELECT Id || '|' || StartDate FROM Cycle WHERE Id = ?",
                firstCycle.split("\\|")[0]));
        for (String day : loggedDays) {
            assertEquals("1", row("SELECT SexualActivity FROM Day WHERE Id = ?", day));
        }
        assertTrue(LotusApplication.CalendarUpdatedFromServer);
        assertEquals(2, shownLoggedDays(calendar));
    }

    @Test
    public void restoreDownloadsAndMergesTheUsersBackup() throws Exception {
        String email = signUp(true);
        pickPeriod(35);
        SyncClient.sendDatabaseToServer(app);
        AppHost.runRequestedSyncs(app);
        // Counts are taken after the upload, so the restore can be compared against them.
        int cycles = intQuery("SELECT COUNT(*) FROM Cycle");
        int days = intQuery("SELECT COUNT(*) FROM Day");
        assertTrue(cycles > 1);
        // A new device: the seed database, no rows.
        for (String table : new String[]{"AppUser", "Settings", "Cycle", "Day", "Test"}) {
            db().execSQL("DELETE FROM " + table);
        }

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_restoredata);
        RestoreUserActivity restore = follow(login, RestoreUserActivity.class);
        type(restore, R.id.restoreuser_email, email);
        type(restore, R.id.restoreuser_password, "secret1");
        // The restore click sends the request. runRequestedSyncs performs the download, and the
        // idle that follows lets the merge and the toast happen.
        restore.findViewById(R.id.restoreuser_restorebutton).performClick();
        idle();
        AppHost.runRequestedSyncs(app);
        idle();

        assertEquals(restore.getString(R.string.data_restored), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, restore.findViewById(R.id.restoreuser_loadingscreen).getVisibility());
        assertEquals(cycles, intQuery("SELECT COUNT(*) FROM Cycle"));
        assertEquals(days, intQuery("SELECT COUNT(*) FROM Day"));
        // Restoring brings back the user, every cycle and every day into the emptied tables.
        assertNotNull(row("SELECT Id FROM AppUser WHERE Email = ?", email));

        // Sign-in now goes to the calendar, because the restored user has cycles.
        assertEquals(CalendarMonthsActivity.class.getName(), signIn(login, email, "secret1"));
    }

    @Test
    public void restoreWhileTheServerIsDownSaysTheUserIsNotFound() throws Exception {
        String email = signUp(false);
        RestoreUserActivity restore = Robolectric.buildActivity(RestoreUserActivity.class).setup().get();
        type(restore, R.id.restoreuser_email, email);
        type(restore, R.id.restoreuser_password, "secret1");
        // The server is down only around the click. The finally block restarts it even if the
        // click throws, so later tests find it running.
        server.stop();
        try {
            restore.findViewById(R.id.restoreuser_restorebutton).performClick();
            idle();
        } finally {
            server.start();
        }
        // An unreachable server is reported with the user-not-found message, and the loading
        // screen is hidden again.
        assertEquals(restore.getString(R.string.user_not_exist_cloud_server), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, restore.findViewById(R.id.restoreuser_loadingscreen).getVisibility());
    }

    @Test
    public void restoreSyncOfAUserWithNoBackupEndsWithoutAnUpdate() throws Exception {
        String email = signUp(false);
        Bundle extras = new Bundle();
        // The sync adapter is called directly with the restore option, the e-mail as user id and
        // the encrypted password, for a user who signed up without cloud backup.
        extras.putString(SyncAdapter.SYNC_OPTION, SyncOption.REQUEST_DATABASE);
        extras.putString("userId", email);
        extras.putString("password", new LotusCipher().encryptPassword("secret1"));
        new SyncAdapter(app, true).onPerformSync(new Account(SyncClient.ACCOUNT, SyncClient.ACCOUNT_TYPE),
                extras, SyncClient.AUTHORITY, null, new SyncResult());
        // With nothing to download, the calendar must not be marked as updated from the server.
        assertFalse(LotusApplication.CalendarUpdatedFromServer);
    }

    @Test
    public void editProfileUpdatesTheServerAndTheLocalRows() throws Exception {
        String email = signUp(true);
        AboutYouActivity about = Robolectric.buildActivity(AboutYouActivity.class).setup().get();
        type(about, R.id.aboutyou_yourfullnameedit, "Ann Other");
        type(about, R.id.aboutyou_ddedit, "02");
        type(about, R.id.aboutyou_mmedit, "11");
        type(about, R.id.aboutyou_yyyyedit, "1988");
        // Turning cloud backup off must show as 0 in the Settings row.
        setChecked(about, R.id.aboutyou_cloudbackuptoggle, false);
        about.findViewById(R.id.aboutyou_countrytoggle).performClick();
        idle();
        pickCountry(about, "France");

        about.findViewById(R.id.aboutyou_savebutton).performClick();
        idle();

        assertEquals("Ann Other", server.userField(email, "fullName"));
        assertEquals("France", server.userField(email, "country"));
        assertEquals("19881102", server.userField(email, "dateOfBirth"));
        // The date fields 02, 11 and 1988 give 19881102.
        assertEquals("Ann Other|19881102|France|0", row("SELECT u.Fullname || '|' || u.DateOfBirth"
                + " || '|' || u.Country || '|' || s.UsingCloudBackup FROM AppUser u"
                + " JOIN Settings s ON s.UserId = u.Id WHERE u.Email = ?", email));
        // Saving must close the screen once both updates are done.
        assertTrue(about.isFinishing());
    }

    // ---- helpers ----

    /** Signs a new user up through SignupActivity (password secret1) and returns the e-mail. */
    private String signUp(boolean cloudBackup) throws Exception {
        // The helper also checks the user reached the server, so a test built on it fails early if
        // sign-up fails.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        String email = newEmail();
        fillSignup(signup, "Ann Example", email, "secret1", cloudBackup);
        signup.findViewById(R.id.signup_startbutton).performClick();
        idle();
        assertTrue(server.hasUser(email));
        return email;
    }

    /** Signs in on the login screen; returns the name of the screen it opens. */
    private static String signIn(LoginActivity login, String email, String password) {
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_signinbutton).performClick();
        // The started intent is taken from Robolectric's queue and removed, and its component
        // class name is returned.
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    private static void fillSignup(SignupActivity signup, String name, String email, String password,
                                   boolean cloudBackup) {
        type(signup, R.id.signup_yourfullnameedit, name);
        type(signup, R.id.signup_youremailaddressedit, email);
        type(signup, R.id.signup_yourpasswordedit, password);
        type(signup, R.id.signup_yourpasswordagainedit, password);
        type(signup, R.id.signup_ddedit, "15");
        type(signup, R.id.signup_mmedit, "03");
        type(signup, R.id.signup_yyyyedit, "1990");
        type(signup, R.id.signup_youraveragecyclelengthedit, "28");
        type(signup, R.id.signup_youraverageperiodlengthedit, "5");
        setChecked(signup, R.id.signup_fertilityteststoggle, true);
        setChecked(signup, R.id.signup_pregnancyteststoggle, true);
        setChecked(signup, R.id.signup_reminderstoggle, true);
        setChecked(signup, R.id.signup_cloudbackuptoggle, cloudBackup);
        setChecked(signup, R.id.signup_terms_conditions_toggle, true);
    }

    private static void pickCountry(AppCompatActivity activity, String country) {
        // The dialog is found by the tag country_picker, so the toggle click and an idle must come
        // before this call.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("country_picker");
        ListView list = (ListView) picker.getView().findViewById(R.id.countryselection_list);
        // Items are compared by their String.valueOf form. The first match is clicked and idled;
        // if nothing matches, an AssertionError names the country.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (country.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no country " + country);
    }

    /** The days the calendar's three grids show with sexual activity. */
    private static int shownLoggedDays(CalendarMonthsActivity calendar) {
        // Cells of the three month grids whose cycle day is missing are not counted, so only the
        // days that are drawn and logged add one.
        int shown = 0;
        for (int id : new int[]{R.id.calendargrid_firstmonthgrid, R.id.calendargrid_secondmonthgrid,
                R.id.calendargrid_thirdmonthgrid}) {
            GridView grid = (GridView) calendar.findViewById(id);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                MonthDayData day = (MonthDayData) grid.getAdapter().getItem(i);
                shown += day.getmCycleDay() != null && day.getmCycleDay().issSexuallyActiveDay() ? 1 : 0;
            }
        }
        return shown;
    }

    private static String newEmail() {
        // The result looks like user1.<nanoseconds>@example.com.
        return "user" + sUsers.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void setChecked(Activity activity, int id, boolean checked) {
        ((ToggleButton) activity.findViewById(id)).setChecked(checked);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestToastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text))
                .getText().toString();
    }

    private static String row(String sql, String... args) {
        return row(db(), sql, args);
    }

    /**
     * The result is the first column of the first row as a string, or null when there is no row.
     * try-with-resources closes the cursor in both cases.
     */
    private static String row(SQLiteDatabase db, String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private SQLiteDatabase openCopy(byte[] bytes) throws Exception {
        // The same cache file name is reused, so each call overwrites the previous copy.
        File file = new File(app.getCacheDir(), "uploaded.sqlite3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
