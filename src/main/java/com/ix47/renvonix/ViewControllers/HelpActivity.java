package com.ix47.renvonix.ViewControllers;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ix47.renvonix.ExtAdapters.HelpListAdapter;
import com.ix47.renvonix.HelpModels.Tutorial;
import com.ix47.renvonix.HelpModels.TutorialData;
import com.ix47.renvonix.Interfaces.CalendarDayFragmentControl;
import com.ix47.renvonix.R;

import java.util.ArrayList;

/**
 * Lists the help topics. Picking one shows its HTML page in a web link fragment over the list in
 * weblink_container, the way NewsActivity shows a news item. Subclasses list other topics by
 * overriding getTopics.
 */
public class HelpActivity extends AppCompatActivity implements CalendarDayFragmentControl
{
	private FrameLayout mWebLinkContainer;
	private ArrayList<Tutorial> mTopics;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		ListView topicListView = (ListView)findViewById(R.id.help_list);
		mWebLinkContainer = (FrameLayout)findViewById(R.id.weblink_container);

		mTopics = getTopics();
		topicListView.setAdapter(new HelpListAdapter(this, mTopics));
		
		// Action when touching list item.
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
				showTopic(mTopics.get(position));
			}
		});
	}

	/**
	 * The topics this screen lists: the help topics.
	 */
	protected ArrayList<Tutorial> getTopics()
	{
		return TutorialData.get().getmTutorials();
	}

	private void showTopic(Tutorial topic)
	{
		// Half-transparent grey dims the list. Making the container clickable stops taps from
		// reaching the list beneath it.
		mWebLinkContainer.setBackgroundColor(Color.parseColor("#80515151"));
		mWebLinkContainer.setClickable(true);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The body path is already a file:///android_asset/html/ URL (see TutorialData).
		Fragment fragment = WebLinkFragment.newInstance(topic.getBodyPath());
		
		// replace keeps only one topic fragment in the container. Nothing is added to the back
		// stack, so the system Back key leaves the activity instead of closing the fragment.
		transaction.setCustomAnimations(R.anim.weblinkfragment_in, 0).replace(R.id.weblink_container, fragment).commit();				
	}

	/**
	 * The fragment is hidden rather than removed; the next selection replaces it. Clearing the
	 * background and clickability lets the list take taps again.
	 */
	@Override
	public void back()
	{
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.weblink_container);

		FragmentTransaction ft = fm.beginTransaction();
		ft.hide(fragment).commit();
		
		mWebLinkContainer.setBackgroundResource(0);
		mWebLinkContainer.setClickable(false);
	}

	@Override
	public void done(int itemIndex)
	{

	}

}
