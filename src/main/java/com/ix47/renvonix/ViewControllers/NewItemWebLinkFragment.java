/*
 * Shows, in a WebView, the link of one news item from the shared RSSThread item list. The item
 * position is passed through the arguments Bundle. The back button asks a host implementing
 * CalendarDayFragmentControl to dismiss it.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.ix47.renvonix.Interfaces.CalendarDayFragmentControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.RSS.RSSThread;

public class NewItemWebLinkFragment extends Fragment
{
	private static final String RSS_INDEX = "RSS Index";
	
	private CalendarDayFragmentControl mCalendarDayFragmentControlListener;
	private WebView mWebLinkView;
	private Button mBackButton;
	/**
	 * Position in RSSThread.get().mRSSItems; it must be a valid index into that list when the view
	 * is built.
	 */
	private int rssIndex;
	
	public static NewItemWebLinkFragment newInstance(int rssIndex) 
	{	
		NewItemWebLinkFragment newItemWebLinkFragment = new NewItemWebLinkFragment();
	
		Bundle args = new Bundle();
		args.putInt(RSS_INDEX, rssIndex);
		
		newItemWebLinkFragment.setArguments(args);
		return newItemWebLinkFragment;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		if(activity instanceof CalendarDayFragmentControl)
		{
			mCalendarDayFragmentControlListener = (CalendarDayFragmentControl) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Obtain the RSS item index passed by the calling activity
		rssIndex = getArguments().getInt(RSS_INDEX);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.fragment_weblink, container, false);
		mBackButton = (Button)fragmentView.findViewById(R.id.weblink_backbutton);
		mWebLinkView = (WebView)fragmentView.findViewById(R.id.weblink_view);
		// Reads the link from the same list the news adapter shows, so positions in both match.
		mWebLinkView.loadUrl(RSSThread.get().mRSSItems.get(rssIndex).getmLink());
		
		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismissal is left to the host, which decides whether to hide or remove this
				// fragment.
				mCalendarDayFragmentControlListener.back();
			}
		});

		return fragmentView;
	}
}
