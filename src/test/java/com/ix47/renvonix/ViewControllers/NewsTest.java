/*
 * Tests for the news ticker on the calendar and for the news screen. They use the RSS items that
 * RSSThread.get() already holds after calendarAfterPick. The ticker is moved on with idle(TICK)
 * steps: the first step shows item 0, and each later step shows the next item. Tapping the ticker
 * opens NewsActivity at the link of the title on display, and loadedUrl reads that link back from
 * the web fragment's WebView.
 */
package com.ix47.renvonix.ViewControllers;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ix47.renvonix.R;
import com.ix47.renvonix.RSS.RSSItem;
import com.ix47.renvonix.RSS.RSSThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ix47.renvonix.CalendarTestSupport.calendarAfterPick;
import static com.ix47.renvonix.CalendarTestSupport.follow;
import static com.ix47.renvonix.CalendarTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the calendar fetches the feed and shows its titles in turn; the news lists it; an item opens its link. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * One idle of this many milliseconds moves the ticker on by one title.
     */
    private static final long TICK = 5000;

    @Test
    public void tickerAndNewsListOpenTheItemsLinks() throws Exception {
        CalendarMonthsActivity calendar = calendarAfterPick();
        List<RSSItem> items = RSSThread.get().mRSSItems;
        // More than two items are needed because the list click further down uses position 2.
        assertTrue(items.size() > 2);
        String server = System.getProperty("renvonix.server");
        for (RSSItem item : items) {
            // Every link must start with the server base URL taken from the renvonix.server system
            // property, followed by /news/. The link itself is the failure message.
            assertTrue(item.getmLink(), item.getmLink().startsWith(server + "/news/"));
        }

        TextView ticker = (TextView) calendar.findViewById(R.id.newssliding_title);
        idle(TICK);
        assertEquals(items.get(0).getmTitle(), ticker.getText().toString());
        idle(TICK);
        assertEquals(items.get(1).getmTitle(), ticker.getText().toString());

        ticker.performClick();
        NewsActivity news = follow(calendar, NewsActivity.class);
        // The tap opens the item on display, which is item 1 after two ticks, not the first item.
        assertEquals(items.get(1).getmLink(), loadedUrl(news));

        ListView list = (ListView) news.findViewById(R.id.news_list);
        assertEquals(items.size(), list.getAdapter().getCount());
        // A null view with position and id 2 goes straight to the list's item click listener.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals(items.get(2).getmLink(), loadedUrl(news));
    }

    @Test
    public void tickerOnTheLastTitleOpensTheLastItem() throws Exception {
        CalendarMonthsActivity calendar = calendarAfterPick();
        List<RSSItem> items = RSSThread.get().mRSSItems;
        // One tick per item: tick n shows item n-1, so with 3 items the ticks show items 0, 1 and
        // 2 and end on the last title.
        for (int shown = 0; shown < items.size(); shown++) {
            idle(TICK);
        }
        TextView ticker = (TextView) calendar.findViewById(R.id.newssliding_title);
        assertEquals(items.get(items.size() - 1).getmTitle(), ticker.getText().toString());

        ticker.performClick();
        NewsActivity news = follow(calendar, NewsActivity.class);
        assertEquals(items.get(items.size() - 1).getmLink(), loadedUrl(news));
    }

    private static String loadedUrl(NewsActivity news) {
        WebView page = (WebView) news.getSupportFragmentManager().findFragmentById(R.id.weblink_container)
                .getView().findViewById(R.id.weblink_view);
        // The URL comes from Robolectric's record of the WebView's last load.
        return shadowOf(page).getLastLoadedUrl();
    }
}
