package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ix47.renvonix.Interfaces.CalendarDayFragmentControl;
import com.ix47.renvonix.R;

/**
 * Overlay that shows one web page, or an asset page given as a file:///android_asset/ URL. Its
 * back button asks the host to close it through CalendarDayFragmentControl.
 */
public class WebLinkFragment extends Fragment
{
	private static final String URL = "Url";
	
	private CalendarDayFragmentControl mCalendarDayFragmentControlListener;
	private WebView mWebLinkView;
	private Button mBackButton;
	private String mUrl;
	
	public static WebLinkFragment newInstance(String url) 
	{	
		WebLinkFragment webLinkFragment = new WebLinkFragment();
	
		Bundle args = new Bundle();
		// Kept in the arguments so the address survives fragment recreation.
		args.putString(URL, url);
		
		webLinkFragment.setArguments(args);
		return webLinkFragment;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// The host must implement CalendarDayFragmentControl, or the back button has no listener
		// to call.
		if(activity instanceof CalendarDayFragmentControl)
		{
			mCalendarDayFragmentControlListener = (CalendarDayFragmentControl) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Obtain the address passed by the calling activity
		mUrl = getArguments().getString(URL);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.fragment_weblink, container, false);
		mBackButton = (Button)fragmentView.findViewById(R.id.weblink_backbutton);
		mWebLinkView = (WebView)fragmentView.findViewById(R.id.weblink_view);
		
		// Without a client the WebView hands links to the browser; with one, pages followed from
		// the first one stay inside this view.
		mWebLinkView.setWebViewClient(new WebViewClient());
		mWebLinkView.loadUrl(mUrl);
		
		mBackButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCalendarDayFragmentControlListener.back();
			}
		});

		return fragmentView;
	}
}
