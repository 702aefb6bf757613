/*
 * One Robolectric test that opens the options screen from the calendar's profile menu and taps its
 * five buttons in turn. The buttons and screens arrays are paired by index, so button i must open
 * screens[i]. follow receives that class, and the test checks that the activity it yields is not
 * finishing. Every click is made on the same options activity.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;

import com.ix47.renvonix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ix47.renvonix.CalendarTestSupport.calendarAfterPick;
import static com.ix47.renvonix.CalendarTestSupport.follow;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J18: the calendar's profile menu opens the options, which open each of their screens. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void optionsOpenEachScreen() throws Exception {
        CalendarMonthsActivity calendar = calendarAfterPick();
        shadowOf(calendar).clickMenuItem(R.id.action_profile);
        OptionsActivity options = follow(calendar, OptionsActivity.class);

        int[] buttons = {R.id.options_aboutyoubutton, R.id.options_aboutyourcyclesbutton,
                R.id.options_testingandremindersbutton, R.id.options_aboutlotusbutton, R.id.options_newsbutton};
        Class<?>[] screens = {AboutYouActivity.class, AboutYourCyclesActivity.class,
                TestingAndRemindersActivity.class, AboutLotusActivity.class, NewsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            options.findViewById(buttons[i]).performClick();
            // asSubclass turns the Class<?> entry into an Activity subclass, and throws
            // ClassCastException for an entry that is not an activity.
            Activity screen = follow(options, screens[i].asSubclass(Activity.class));
            assertFalse(screen.isFinishing());
        }
    }
}
