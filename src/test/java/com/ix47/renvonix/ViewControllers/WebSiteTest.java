/*
 * Drives the app under Robolectric along two routes to the same site. The expected URL is built
 * once from a string resource and checked in two places: in the ACTION_VIEW intent that the
 * calendar's button records, and in the URL loaded into the WebView fragment on the about screen.
 * That screen is reached through the profile menu and the options screen. The test then checks
 * that the fragment hides the about text and that its back button brings the text back.
 */
package com.ix47.renvonix.ViewControllers;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.ix47.renvonix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ix47.renvonix.CalendarTestSupport.calendarAfterPick;
import static com.ix47.renvonix.CalendarTestSupport.follow;
import static com.ix47.renvonix.CalendarTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J17: the calendar's web-site button views the site; the about screen (profile menu, options) shows it in WebLinkFragment. */
@RunWith(RobolectricTestRunner.class)
public class WebSiteTest {

    @Test
    public void calendarAndAboutScreenShowTheSite() throws Exception {
        CalendarMonthsActivity calendar = calendarAfterPick();
        String site = "http://" + calendar.getString(R.string.myLotusWebsite);
        calendar.findViewById(R.id.calendar_conceptabutton).performClick();
        // The shadow only records the intent and launches nothing, so the calendar stays current
        // for the menu click below.
        Intent view = shadowOf(calendar).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(site, view.getDataString());

        shadowOf(calendar).clickMenuItem(R.id.action_profile);
        OptionsActivity options = follow(calendar, OptionsActivity.class);
        options.findViewById(R.id.options_aboutlotusbutton).performClick();
        AboutLotusActivity about = follow(options, AboutLotusActivity.class);
        // The about text view is looked up before the click so that its visibility can be compared
        // once the web page covers it.
        View aboutText = about.findViewById(R.id.aboutlotus_Layout);
        about.findViewById(R.id.aboutlotus_visit_website_button).performClick();
        // Fragment transactions commit asynchronously, so the fragment is looked up only after
        // idle().
        idle();
        Fragment page = about.getSupportFragmentManager().findFragmentById(R.id.weblink_container);
        // getLastLoadedUrl is the shadow's record of loadUrl. Robolectric fetches no page.
        assertEquals(site, shadowOf((WebView) page.getView().findViewById(R.id.weblink_view)).getLastLoadedUrl());
        assertEquals(View.GONE, aboutText.getVisibility());

        page.getView().findViewById(R.id.weblink_backbutton).performClick();
        idle();
        // page is the same instance found before the back click. It must now report not visible,
        // with aboutText shown again.
        assertFalse(page.isVisible());
        assertEquals(View.VISIBLE, aboutText.getVisibility());
    }
}
