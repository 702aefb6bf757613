package com.ix47.renvonix.RSS;

/**
 * One item of the news feed: its title, description and link.
 */
public class RSSItem {

	private String mTitle;
	private String mDescription;
	private String mLink;

	public RSSItem(String title, String description, String link) {
		mTitle = title;
		mDescription = description;
		mLink = link;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmDescription() {
		return mDescription;
	}

	public String getmLink() {
		return mLink;
	}
}
