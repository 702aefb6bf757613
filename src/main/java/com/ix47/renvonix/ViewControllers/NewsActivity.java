/*
 * Lists the shared RSS items and opens a tapped item in a NewItemWebLinkFragment placed in an
 * overlay container. An intent extra can open one item at launch. The fragment's back callback
 * hides it and clears the overlay again.
 */
package com.ix47.renvonix.ViewControllers;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ix47.renvonix.ExtAdapters.NewsFeedListAdapter;
import com.ix47.renvonix.Interfaces.CalendarDayFragmentControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.RSS.RSSThread;

public class NewsActivity extends ActionBarActivity implements CalendarDayFragmentControl
{
	/**
	 * Empty until an item is shown; it then serves as a dimmed, touch-absorbing overlay over the
	 * list.
	 */
	private FrameLayout mWebLinkContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_news);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		ListView newsListView = (ListView)findViewById(R.id.news_list);
		mWebLinkContainer = (FrameLayout)findViewById(R.id.weblink_container);
	
		// When NewsActivity is launched with a selected news item,
		// a fragment with its WebLink is created.
		Bundle data = getIntent().getExtras();
		
		// If bundle passed, WebLink fragment is shown.
		if(data != null)
		{
			int dataIndex = data.getInt("com.ix47.renvonix.SelectedNewsItem");
			// The extra is treated as one-based: a value of 3 opens list position 2.
			showNewsItem(dataIndex - 1);
		}
		
		// Uses the same RSSThread list that NewItemWebLinkFragment indexes, so list positions map
		// directly to fragment indexes.
		newsListView.setAdapter(new NewsFeedListAdapter(this, RSSThread.get().mRSSItems));
		
		// Action when touching list item.
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
				showNewsItem(position);
			}
		});
	}

	private void showNewsItem(int itemIndex)
	{
		// A translucent backdrop is added, and making the container clickable stops taps from
		// reaching the list underneath.
		mWebLinkContainer.setBackgroundColor(Color.parseColor("#80515151"));
		mWebLinkContainer.setClickable(true);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragment = NewItemWebLinkFragment.newInstance(itemIndex);
		
		// Replace keeps at most one web fragment in the container. It animates in, with no exit
		// animation.
		transaction.setCustomAnimations(R.anim.weblinkfragment_in, 0).replace(R.id.weblink_container, fragment).commit();				
	}

	@Override
	public void back()
	{
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.weblink_container);

		FragmentTransaction ft = fm.beginTransaction();
		// The fragment is hidden rather than removed; the next showNewsItem replaces it.
		ft.hide(fragment).commit();
		
		mWebLinkContainer.setBackgroundResource(0);
		mWebLinkContainer.setClickable(false);
	}

	@Override
	public void done(int itemIndex)
	{

	}

}
