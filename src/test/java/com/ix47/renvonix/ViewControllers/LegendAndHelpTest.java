/*
 * Robolectric tests for the calendar's help menu, the legend fragment that menu toggles, the help
 * screen reached from the legend, and the policy screen reached from sign-up. Each test gets its
 * starting screen from the shared CalendarTestSupport helpers, clicks views, and calls idle() so
 * fragment transactions and timers run. Both topic screens are checked by assertTopicsOpen. It
 * expects the same list and web-page view ids on both screens, and the callers differ only in the
 * titles, the asset folder and the page names they pass.
 */
package com.ix47.renvonix.ViewControllers;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ix47.renvonix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ix47.renvonix.CalendarTestSupport.calendarAfterPick;
import static com.ix47.renvonix.CalendarTestSupport.follow;
import static com.ix47.renvonix.CalendarTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the calendar's help menu shows the legend; "tips and issues" lists the help topics and opens one; sign-up's terms list the policy topics. */
@RunWith(RobolectricTestRunner.class)
public class LegendAndHelpTest {

    @Test
    public void legendThenHelpTopicsOpenTheirPages() throws Exception {
        // Expected strings are read from the calendar's own resources, so they match whatever
        // configuration the test runs under.
        CalendarMonthsActivity calendar = calendarAfterPick();
        Resources res = calendar.getResources();

        // The help item toggles the legend: this click shows it, and the next help click hides it
        // again.
        shadowOf(calendar).clickMenuItem(R.id.action_help);
        // The fragment is looked up only after idling, so the show transaction has been applied
        // first.
        idle();
        Fragment legend = calendar.getSupportFragmentManager().findFragmentById(R.id.calendarmonths_legendcontainer);
        assertTrue(legend.isVisible());
        GridView periods = (GridView) legend.getView().findViewById(R.id.legend_periodgrid);
        // The period grid must hold exactly these three labels, in this order. Each cell is built
        // fresh from the adapter with a null convertView.
        int[] drops = {R.string.legend_period_drop1, R.string.legend_period_drop2, R.string.legend_period_drop3};
        assertEquals(drops.length, periods.getAdapter().getCount());
        for (int i = 0; i < drops.length; i++) {
            View cell = periods.getAdapter().getView(i, null, periods);
            assertEquals(res.getString(drops[i]), ((TextView) cell.findViewById(R.id.legend_item_icontext)).getText().toString());
        }
        GridView dayColours = (GridView) legend.getView().findViewById(R.id.legend_daycolourgrid);
        assertEquals(4, dayColours.getAdapter().getCount());
        View banner = legend.getView().findViewById(R.id.legend_description);
        // Position 1 and id 1 reach the grid's item click listener as a tap on the second
        // day-colour cell would; the banner must then show the fertility text.
        dayColours.performItemClick(dayColours.getAdapter().getView(1, null, dayColours), 1, 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(res.getString(R.string.legend_daytype_fertility),
                ((TextView) banner.findViewById(R.id.legenddescription_item_text)).getText().toString());
        // After idling 4000 ms the banner must be gone again, so it hides itself on a timer no
        // longer than that.
        idle(4000);
        assertEquals(View.GONE, banner.getVisibility());

        legend.getView().findViewById(R.id.legend_tipsandissues).performClick();
        HelpActivity help = follow(calendar, HelpActivity.class);
        // Help pages sit directly in the html asset folder. Page names are paired by index with
        // the titles.
        assertTopicsOpen(help, res.getStringArray(R.array.help_topic_titles),
                "file:///android_asset/html/", res.getStringArray(R.array.help_topic_content));

        shadowOf(calendar).clickMenuItem(R.id.action_help);
        idle();
        // The same fragment reference is checked, now hidden by the second help click.
        assertFalse(legend.isVisible());

        // A tip still showing when the legend closes goes with it; the legend opened anew outlives its timer.
        shadowOf(calendar).clickMenuItem(R.id.action_help);
        idle();
        // The fragment is fetched again because the one shown after reopening may not be the
        // earlier instance.
        legend = calendar.getSupportFragmentManager().findFragmentById(R.id.calendarmonths_legendcontainer);
        dayColours = (GridView) legend.getView().findViewById(R.id.legend_daycolourgrid);
        dayColours.performItemClick(dayColours.getAdapter().getView(1, null, dayColours), 1, 1);
        legend.getView().findViewById(R.id.legend_close).performClick();
        idle();
        shadowOf(calendar).clickMenuItem(R.id.action_help);
        // The 4000 ms covers the timer started by the tip clicked before the close, and the
        // reopened legend must still be visible once it has run.
        idle(4000);
        assertTrue(calendar.getSupportFragmentManager().findFragmentById(R.id.calendarmonths_legendcontainer).isVisible());
    }

    @Test
    public void signupTermsListThePolicyTopics() throws Exception {
        // Sign-up is built on its own, because the terms link is reached from that screen alone.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        signup.findViewById(R.id.signup_termsDetailsText).performClick();
        PoliciesOfUseActivity policies = follow(signup, PoliciesOfUseActivity.class);
        Resources res = signup.getResources();
        assertTopicsOpen(policies, res.getStringArray(R.array.policy_topic_titles),
                "file:///android_asset/html/PolicyTopics/", res.getStringArray(R.array.policy_topic_content));
    }

    /** The list shows the titles in order; each row opens its page over the list, and back hides it. */
    private static void assertTopicsOpen(AppCompatActivity screen, String[] titles, String folder, String[] pages) {
        // Both screens must use help_list for the topics and weblink_container for the page. The
        // pages array must be at least as long as titles, since it is indexed by the same i.
        ListView list = (ListView) screen.findViewById(R.id.help_list);
        ListAdapter topics = list.getAdapter();
        assertEquals(titles.length, topics.getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = topics.getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.helpitem_text)).getText().toString());
            // Each row is clicked with position and id both equal to its index.
            list.performItemClick(row, i, i);
            idle();
            // The page fragment is looked up after each click and idle, so the fragment in that
            // container is the one shown for this row.
            Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.weblink_container);
            WebView view = (WebView) page.getView().findViewById(R.id.weblink_view);
            // The expected URL is the folder plus the page name at the same index, compared with
            // the WebView's last load as recorded by Robolectric's shadow.
            assertEquals(folder + pages[i], shadowOf(view).getLastLoadedUrl());
            // Back must hide the page so that the next row is clicked with the list in front
            // again.
            page.getView().findViewById(R.id.weblink_backbutton).performClick();
            idle();
            assertFalse(page.isVisible());
        }
    }
}
