/*
 * Walks the about-your-cycles screen the way a user reaches it: from the calendar after a pick,
 * through the profile menu item to OptionsActivity, then through its button to
 * AboutYourCyclesActivity. Two earlier cycles are confirmed and given lengths of 26 and 31.
 * assertFigures reads the six figure fields in a fixed order. Saving a time frame of 2 is checked
 * both in the stored settings and in a newly opened screen. Clearing all history through its
 * confirmation step leaves no current cycle, marks the user as having none, shows the
 * all-data-deleted dialog and empties the shortest and longest fields.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ix47.renvonix.CalendarTestSupport.DAYS_AGO;
import static com.ix47.renvonix.CalendarTestSupport.calendarAfterPick;
import static com.ix47.renvonix.CalendarTestSupport.confirmCycleOf;
import static com.ix47.renvonix.CalendarTestSupport.daysFromToday;
import static com.ix47.renvonix.CalendarTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: about your cycles shows the figures of the past cycles, saves the time frame they cover and clears all data. */
@RunWith(RobolectricTestRunner.class)
public class AboutYourCyclesTest {

    @Test
    public void figuresFollowTheTimeFrameAndClearAllDeletesTheCycles() throws Exception {
        CalendarMonthsActivity calendar = calendarAfterPick();
        // The two cycles before the current one, confirmed with 26 and 31 days.
        CycleDatabase db = new CycleDatabase(calendar);
        int userId = UserData.mCurrentUser.getmAppUserId();
        // confirmCycleOf returns a cycle id, which the length updates below then use.
        int before = confirmCycleOf(calendar, daysFromToday(-DAYS_AGO - 1));
        int older = confirmCycleOf(calendar, daysFromToday(-DAYS_AGO - 29));
        db.updateCycleLength(before, 26);
        db.updateCycleLength(older, 31);

        shadowOf(calendar).clickMenuItem(R.id.action_profile);
        OptionsActivity options = follow(calendar, OptionsActivity.class);
        AboutYourCyclesActivity about = open(options);
        // With a time frame of 13 both earlier cycles count, so the shortest is 26 and the longest
        // 31.
        assertFigures(about, "14", "5", "28", "26", "31", "13");

        // Two cycles back reach the one before the current cycle, not the older one.
        ((EditText) about.findViewById(R.id.aboutyourhealth_historicaltimeframe)).setText("2");
        about.findViewById(R.id.aboutyourcycles_savebutton).performClick();
        // Saving writes the time frame into the user's stored settings.
        assertEquals(2, new Queries(about).getUserSettings(userId).getmHistoricalTimeFrame());
        // A newly opened screen recomputes the figures. The longest drops from 31 to 28 once the
        // older cycle falls outside the frame.
        assertFigures(open(options), "14", "5", "28", "26", "28", "2");

        // The first click only shows the are-you-sure layout; the yes button performs the deletion
        // and hides it again.
        about.findViewById(R.id.aboutyourcycles_clearallhistorybutton).performClick();
        View areYouSure = about.findViewById(R.id.aboutyourcycles_areyousurelayout);
        assertEquals(View.VISIBLE, areYouSure.getVisibility());
        about.findViewById(R.id.aboutyourcycles_yesbutton).performClick();
        assertEquals(View.GONE, areYouSure.getVisibility());
        // -1 is what getCurrentCycleId gives when the user has no current cycle.
        assertEquals(-1, db.getCurrentCycleId(userId));
        assertTrue(UserData.mCurrentUser.issNoCycles());
        AlertDialog deleted = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(about.getString(R.string.all_data_deleted), shadowOf(deleted).getMessage().toString());
        // With no cycles left the screen still opens, shortest and longest empty.
        assertFigures(open(options), "14", "5", "28", "", "", "2");
    }

    /**
     * Each call clicks the options button again and returns the AboutYourCyclesActivity that
     * follow gives back for it.
     */
    private static AboutYourCyclesActivity open(OptionsActivity options) {
        options.findViewById(R.id.options_aboutyourcyclesbutton).performClick();
        return follow(options, AboutYourCyclesActivity.class);
    }

    /**
     * Figures must be given in the order of ids: rod, rpl, rcl, shortest, longest, time frame.
     * Passing fewer than six throws ArrayIndexOutOfBoundsException.
     */
    private static void assertFigures(AboutYourCyclesActivity about, String... figures) {
        int[] ids = {R.id.aboutyourcycles_rod, R.id.aboutyourcycles_rpl, R.id.aboutyourcycles_rcl,
                R.id.aboutyourcycles_scl, R.id.aboutyourcycles_lcl, R.id.aboutyourhealth_historicaltimeframe};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(figures[i], ((TextView) about.findViewById(ids[i])).getText().toString());
        }
    }
}
