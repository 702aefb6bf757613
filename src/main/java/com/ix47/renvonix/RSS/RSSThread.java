/*
 * Keeps one lazily created instance whose mRSSItems list gathers feed items. fetchRSSFeed starts
 * an AsyncTask that downloads the feed over HTTP and, on a 200 response, appends the items
 * RSSHandler parses from it. Fetches run one at a time on the serial executor, and each successful
 * fetch adds to the list rather than replacing it.
 */
package com.ix47.renvonix.RSS;

import android.os.AsyncTask;

import com.ix47.renvonix.Globals.LotusApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RSSThread{

	/**
	 * The initial capacity matches RSSHandler's 20-item cap. The list is written from the
	 * background thread in doInBackground.
	 */
	public ArrayList<RSSItem> mRSSItems = new ArrayList<RSSItem>(20);
	private static RSSThread sRSSThread;
	
	public static RSSThread get() {
		
		if (sRSSThread == null) {
			sRSSThread = new RSSThread();
		}
		return sRSSThread;
	}
	
	
	public void fetchRSSFeed() {
		// SERIAL_EXECUTOR queues tasks, so two fetches never parse at the same time.
		new RSSBackground().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}


	private class RSSBackground extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The base address comes from LotusApplication.serverAddress, which is given a
				// default host, and the feed path is appended to it.
				HttpURLConnection theConnection = (HttpURLConnection) new URL(
						LotusApplication.serverAddress("http://www.onlymyhealth.com")
								+ "/rss/health/category/1295957425.xml")
						.openConnection();

				InputStream theStream = theConnection.getInputStream();
				int theResponseCode = theConnection.getResponseCode();

				// Any other response code leaves the list unchanged. Exceptions are printed and
				// swallowed, so the caller gets no failure signal.
				if (theResponseCode == 200) {

					XmlPullParserFactory theFactory = XmlPullParserFactory
							.newInstance();
					theFactory.setNamespaceAware(true);
					XmlPullParser theParser = theFactory.newPullParser();
					theParser.setInput(theStream, null);
					RSSHandler theRSSHandler = new RSSHandler();
					// parse closes the stream itself, both on success and on failure.
					ArrayList<RSSItem> theNewItems = theRSSHandler
							.parse(theStream);
					mRSSItems.addAll(theNewItems);
					theStream.close();
					System.out.println("DONE");

				}

			} catch (Exception exp) {
				
				exp.printStackTrace();
				
			}
			return null;
		}

	}

}
