/*
 * Turns an RSS document into a list of RSSItem objects using an XmlPullParser. parse positions the
 * parser on the root tag, readChannel walks the children of each channel, readItem collects the
 * title, description and link of each item, and skip steps over any other element together with
 * its whole subtree. Collection stops once 20 items are read, which is tracked in the instance
 * flag sFeedFull.
 */
package com.ix47.renvonix.RSS;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSSHandler {

	/**
	 * A null namespace makes require() ignore namespaces, which matches namespace processing being
	 * turned off in parse.
	 */
	private static final String NS = null;
	/**
	 * Set when the 20th item is added, and checked by the outer loop of readChannel so that
	 * parsing stops there.
	 */
	private boolean sFeedFull = false;

	/**
	 * Any exception inside is logged and an empty list is returned. The stream is closed in
	 * finally on every path, so the caller must not read it afterwards.
	 */
	public ArrayList<RSSItem> parse(InputStream inputStream)
			throws XmlPullParserException, IOException {
		try {
			XmlPullParser theParser = Xml.newPullParser();
			theParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			theParser.setInput(inputStream, null);
			// nextTag moves past the XML declaration and whitespace to the root start tag, which
			// readChannel requires to be "rss".
			theParser.nextTag();
			return readChannel(theParser);

		} catch (Exception exception) {
			Log.d("Exception", exception.getMessage());
		} finally {
			inputStream.close();
		}
		// Reached only after an exception was caught above.
		return new ArrayList<RSSItem>();
	}

	private ArrayList<RSSItem> readChannel(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		ArrayList<RSSItem> theList = new ArrayList<RSSItem>();
		parser.require(XmlPullParser.START_TAG, NS, "rss");
		
		// Each start tag under rss must be "channel". Any other element makes require throw
		// outside the inner try, so the exception reaches parse, which returns an empty list
		// instead of the items read so far.
		while (parser.next() != XmlPullParser.END_TAG && !sFeedFull) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			parser.require(XmlPullParser.START_TAG, NS, "channel");
			while (parser.next() != XmlPullParser.END_TAG) {
				// An exception for one element is logged and the loop goes on with the next parser
				// event.
				try {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					if (parser.getName().equals("item")) {
						theList.add(readItem(parser));
						
						// The 20th item sets the flag, and break leaves the inner loop without
						// consuming the channel's end tag. The outer loop then calls next() once
						// more and stops because of the flag.
						if (theList.size() == 20) {
							sFeedFull = true;
							break;
						}
						
					} else {
						skip(parser);
					}
				} catch (Exception exception) {
					Log.d("Exception", exception.getMessage());
				}

			}
		}
		return theList;
	}

	/**
	 * Fields the item lacks stay null. If an exception occurs partway through, it is logged and
	 * the item is still returned with whatever was read.
	 */
	private RSSItem readItem(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		parser.require(XmlPullParser.START_TAG, NS, "item");
		String theTitle = null;
		String theDescription = null;
		String theLink = null;

		try {
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("title")) {
					theTitle = readTagContent(parser, "title");
				} else if (name.equals("description")) {
					theDescription = readTagContent(parser, "description");
				} else if (name.equals("link")) {
					theLink = readTagContent(parser, "link");
				} else {
					skip(parser);
				}
			}
		} catch (Exception exception) {
			Log.d("Exception", exception.getMessage());
		}

		return new RSSItem(theTitle, theDescription, theLink);
	}

	/**
	 * Leaves the parser on the matching end tag, so the caller's next() moves past the element.
	 */
	private String readTagContent(XmlPullParser parser, String tag)
			throws IOException, XmlPullParserException {

		parser.require(XmlPullParser.START_TAG, NS, tag);
		String theContent = readText(parser);
		parser.require(XmlPullParser.END_TAG, NS, tag);
		return theContent;
	}

	private String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String theResult = "";
		// For an empty element, next() already lands on the END_TAG and "" is returned. Otherwise
		// nextTag moves from the text to the end tag.
		if (parser.next() == XmlPullParser.TEXT) {
			theResult = parser.getText();
			parser.nextTag();
		}
		return theResult;
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {

		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Depth counts from the current start tag and the loop ends on that element's own end tag.
		// For example, <a><b/></a> goes 1→2 at b's start, 2→1 at b's end and 1→0 at a's end.
		int depth = 1;
		
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
