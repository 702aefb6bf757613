/*
 * Shows a list of RSS items, each row giving an item's title and description. getView reuses a
 * recycled row when given, otherwise inflates list_news_item, then fills the two text views from
 * the item at that position.
 */
package com.ix47.renvonix.ExtAdapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ix47.renvonix.R;
import com.ix47.renvonix.RSS.RSSItem;

import java.util.ArrayList;

public class NewsFeedListAdapter extends ArrayAdapter<RSSItem> {

	private TextView mTitleText = null;
	private TextView mDescriptionText = null;
	private ArrayList<RSSItem> mNews;
	private Activity mActivity = null;

	public NewsFeedListAdapter(Activity context, ArrayList<RSSItem> news) {
		super(context, 0, news);
		mActivity = context;
		mNews = news;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View postView = convertView;

		if (postView == null) {
			postView = mActivity.getLayoutInflater().inflate(R.layout.list_news_item, null);
		}

		// Every call rewrites both texts, so a recycled row never keeps the previous item's title
		// or description.
		RSSItem news = mNews.get(position);

		mTitleText = (TextView) postView.findViewById(R.id.post_title);
		mTitleText.setText(news.getmTitle());

		mDescriptionText = (TextView) postView.findViewById(R.id.post_description);
		mDescriptionText.setText(news.getmDescription());

		return postView;
	}

}
