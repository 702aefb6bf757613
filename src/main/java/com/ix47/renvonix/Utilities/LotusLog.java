/*
 * Builds error log entries stamped with time, device, OS release, app version code and battery
 * level. Each entry is stored through the ERRORLOG provider URI, with an XML file beside the app's
 * databases as the fallback and an alert dialog when neither write succeeds. The file holds one
 * Logs document written as a single writeUTF string in an object stream, and each file write reads
 * every stored entry, appends the new one and rewrites the whole file. getErrorLogItems and
 * deleteLogFile read and remove that same file.
 */
package com.ix47.renvonix.Utilities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Xml;

import com.ix47.renvonix.Database.CustomDate;
import com.ix47.renvonix.Database.LogItem;
import com.ix47.renvonix.Database.Provider;
import com.ix47.renvonix.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class LotusLog {
	// Log tag.
	private static final String LOGITEM_TAG_NAME = "LogItem";
	private static final String LOGS_TAG_NAME = "Logs";
	private static final String NAMESPACE = "";
	private static final String XML_FILE_WATER_MARK = "FromXmlFile: ";
	private static final String LOG_FILE_NAME = "LotusError.log";
	
	private Context _context;
	/**
	 * _className and _errorCode are copied onto every entry this instance creates.
	 */
	private String _className;
	private LogItem.ErrorCode _errorCode;
	
	public LotusLog(Context context, String className, LogItem.ErrorCode errorCode) {
		_context = context;
		_className = className;
		_errorCode = errorCode;
	}
	
	/**
	 * Write a log message.
	 */
	public void log(String methodName, String message, LogItem.ErrorLevel level, String extraInfo) {
		LogItem item = createLogItem(methodName, message, level, extraInfo);
		
		// Write to database first, if that fails write to file instead.
		try {
			// A null insert URI falls through to the file; an exception from either write lands in
			// the catch below, which tries the file once more.
			if (!writeToDatabase(item)) {
				if (!writeToFile(item)) {
					showErrorAlert();
				}
			}
		} catch (Exception ex) {
			try {
				if (!writeToFile(item)) {
					showErrorAlert();
				}
			} catch (Exception exception) {
				showErrorAlert();
			}
		}
	}
	
	/**
	 * Builds the same entry as log, but the database is never tried.
	 */
	public void logDirectlyToFile(String methodName, String message, LogItem.ErrorLevel level, String extraInfo) {
		LogItem item = createLogItem(methodName, message, level, extraInfo);
		
		try {
			if (!writeToFile(item)) {
				showErrorAlert();
			}
		} catch (Exception exception) {
			showErrorAlert();
		}
	}
	
	private LogItem createLogItem(String methodName, String message, LogItem.ErrorLevel level, String extraInfo) {
		// Get date.
		CustomDate date = new CustomDate(new Date());
		String dateString = date.getDateTimeAsStringInReverseFormat();
		
		// Device info.
		String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
		
		// OS info.
		String os = Build.VERSION.RELEASE;
		
		// App version info.
		int appVersion = -1;
		// Stays -1 if the package lookup throws.
		try {
			appVersion = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
		} catch (Exception ex) { }
		
		// Battery level info.
		String percentage = "Unknown";
		// With a null receiver nothing is registered; the call only returns the last sticky
		// battery broadcast, and with none the level stays Unknown.
		Intent batteryIntent = _context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent != null) {
			percentage = String.valueOf(batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)) + "%";
		}
		
		// Create log entry.
		return new LogItem(-1, _className, methodName, dateString, message, level, _errorCode, extraInfo, deviceInfo, os, appVersion, percentage);
	}
	
	private boolean writeToDatabase(LogItem logItem) {
		// return true if the database write returned a content value, which means it was saved.
		return _context.getContentResolver().insert(Provider.ERRORLOG.getUri(), logItem.getContentValues()) != null;
	}
	
	private boolean writeToFile(LogItem logItem) throws Exception {
		// Add the watermark.
		logItem.addPrefixToMessage(XML_FILE_WATER_MARK);
		// An absent or unreadable file yields an empty array, so the file is then rewritten
		// holding only the new item.
		LogItem[] logItems = readXmlLogFile();
		ArrayList<LogItem> newLogItems = new ArrayList<LogItem>(Arrays.asList(logItems));
		newLogItems.add(logItem);
		return writeXmlToFile(newLogItems.toArray(new LogItem[newLogItems.size()]));
	}
	
	public boolean deleteLogFile() {
		// The file that writeXmlToFile writes and readXmlLogFile reads.
		File file = _context.getDatabasePath(LOG_FILE_NAME);
		if (file != null) {
			Log.d("Deleting the error log file.");
			// False when the file is absent or cannot be removed.
			return file.delete();
		}
		Log.d("Could not file error log file for deletion.");
		return false;
	}
	
	public LogItem[] getErrorLogItems() {
		return readXmlLogFile();
	}
	
	/**
	 * Shows a dialog whose one OK button only dismisses it; it is the last resort of log and
	 * logDirectlyToFile.
	 */
	private void showErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(R.string.error);
		builder.setMessage(R.string.could_not_write_error_message_contact_renvonix)
			.setCancelable(true)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {}
			});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private boolean writeXmlToFile(LogItem[] logItems) {
		boolean writeToFile = false;
		// The log file sits in the app's database directory; a null path reports failure at once.
		File externalDirect = _context.getDatabasePath(LOG_FILE_NAME);
		if (externalDirect == null) {
			return writeToFile;
		}
		// create folder if it does not exist.
		File folder = new File(externalDirect.getParent());
		// The result of mkdir is ignored; if the folder is still missing, the IOException from
		// createNewFile below gives false.
		folder.mkdir();
		try {
			externalDirect.createNewFile();
	        // writeUTF throws above 65535 encoded bytes. It writes to memory first, so then the file
	        // is not opened and keeps its items.
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        ObjectOutputStream out = new ObjectOutputStream(bytes);
	        // Writes a length-prefixed modified UTF-8 string after the object stream header;
	        // readXmlLogFile reads it back with ObjectInputStream.readUTF, so both sides must keep
	        // this format.
	        out.writeUTF(getStringXmlLogForWriting(logItems));
	        out.close();
	        FileOutputStream stream = new FileOutputStream(externalDirect);
	        try {
	        	stream.write(bytes.toByteArray());
	        } finally {
	        	stream.close();
	        }
			// Reached only after the bytes are written; any IOException, including the
			// UTFDataFormatException of an over-long string, leaves false.
			writeToFile = true;
		} catch (IOException e) {
		}
		return writeToFile;
	}
	
	/**
	 * Serializer errors are swallowed, so the returned string can be partial XML that
	 * readXmlLogFile later fails to parse.
	 */
	private String getStringXmlLogForWriting(LogItem[] logItems) {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(writer);
			// Declares UTF-8 and standalone=yes, then wraps all items in one Logs root element.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(NAMESPACE, LOGS_TAG_NAME);
			for (LogItem logItem : logItems) {
				appendLogXml(serializer, logItem);
			}
			serializer.endTag(NAMESPACE, LOGS_TAG_NAME);
			serializer.endDocument();
		} catch (Exception ex) {
		}
		return writer.toString();
	}
	
	private void appendLogXml(XmlSerializer serializer, LogItem logItem) throws Exception {
		serializer.startTag(NAMESPACE, LOGITEM_TAG_NAME);
		ContentValues values = logItem.getContentValues();
		// Element names are the ContentValues keys, which readEntry must match by name;
		// String.valueOf turns a null value into the text null.
		for (Map.Entry<String, Object> entry : values.valueSet()) {
			serializer.startTag(NAMESPACE, entry.getKey());
			serializer.text(String.valueOf(entry.getValue()));
			serializer.endTag(NAMESPACE, entry.getKey());
		}
		serializer.endTag(NAMESPACE, LOGITEM_TAG_NAME);
	}
	
	/**
	 * Any failure while opening, reading or parsing is logged and returns an empty array, losing
	 * every entry for that call.
	 */
	private LogItem[] readXmlLogFile() {
		LogItem[] logItemList = new LogItem[0];
		
		File file = _context.getDatabasePath(LOG_FILE_NAME);
		if (file == null) {
			Log.d("Could not find Log file external file directory.");
			return logItemList;
		}
		if (!file.exists()) {
			Log.d("Could not find Log file.");
			return logItemList;
		}
		try {
	        FileInputStream stream = new FileInputStream(file);
			ObjectInputStream objectStream = new ObjectInputStream(stream);
			String xml = objectStream.readUTF();
			// The string's UTF-8 bytes, as the parser is told below.
			ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		    XmlPullParser parser = Xml.newPullParser();
		    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		    parser.setInput(in, "UTF-8");
		    // Moves past the XML declaration to the Logs start tag that extractXMLData requires.
		    parser.nextTag();
		    List<LogItem> items = extractXMLData(parser);
		    logItemList = items.toArray(new LogItem[items.size()]);
		    objectStream.close();
		    stream.close();
		} catch (Exception ex) {
			Log.d("Could not extract XML log file data.", ex);
		}
		return logItemList;
	}
	
	private List<LogItem> extractXMLData(XmlPullParser parser) throws XmlPullParserException, IOException {
	    List<LogItem> entries = new ArrayList<LogItem>();

	    parser.require(XmlPullParser.START_TAG, NAMESPACE, LOGS_TAG_NAME);
	    // Stops at the first end tag at this level, which is the Logs end, because readEntry and
	    // skip each consume a child through its own end tag.
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        // Starts by looking for the entry tag.
	        if (name.equals(LOGITEM_TAG_NAME)) {
	            entries.add(readEntry(parser));
	        } else {
	            skip(parser);
	        }
	    }  
	    return entries;
	}
	
	private LogItem readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, NAMESPACE, LOGITEM_TAG_NAME);
	    
	    // Define default values.
	    LogItem.ErrorLevel level = LogItem.ErrorLevel.Info;
	    // These defaults stand for tags missing from an entry; the battery value defaults to null
	    // rather than an empty string.
	    LogItem.ErrorCode code = LogItem.ErrorCode.UIActivity;
	    String className = "";
	    String methodName = "";
	    String timestamp = "";
	    String message = "";
	    String extraInfo = "";
	    String deviceName = "";
	    String operatingSystem = "";
	    int appVersionCode = -1;
	    String batteryLevelCode = null;
	    
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        // Reads the child's text and moves past its end tag; an empty element gives an empty
	        // string.
	        String textValue = getXmlTextValue(parser);
	        if (name.equals("ClassName")) {
	            className = textValue;
	        } else if (name.equals("MethodName")) {
	        	methodName = textValue;
	        } else if (name.equals("Timestamp")) {
	        	timestamp = textValue;
	        } else if (name.equals("Message")) {
	        	message = textValue;
	        } else if (name.equals("Level")) {
	        	// An unknown name makes valueOf throw, which ends the whole file read with an
	        	// empty array.
	        	level = LogItem.ErrorLevel.valueOf(textValue);
	        } else if (name.equals("Code")) {
	        	code = LogItem.ErrorCode.valueOf(textValue);
	        } else if (name.equals("StackTrace")) {
	        	// StackTrace fills extraInfo, while ExtraInfo further down fills the battery
	        	// value, following the constructor's argument order.
	        	extraInfo = textValue;
	        } else if (name.equals("DeviceName")) {
	        	deviceName = textValue;
	        } else if (name.equals("OperatingSystem")) {
	        	operatingSystem = textValue;
	        } else if (name.equals("Database")) {
	        	// Ignored.
	        } else if (name.equals("AppVersionCode")) {
	        	// A non-numeric value throws NumberFormatException, with the same effect as a bad
	        	// Level or Code.
	        	appVersionCode = Integer.valueOf(textValue);
	        } else if (name.equals("ExtraInfo")) {
	        	batteryLevelCode = textValue;
	        } else {
	            skip(parser);
	        }
	    }
	    
	    return new LogItem(-1, className, methodName, timestamp, message, level, code, extraInfo, deviceName, operatingSystem, appVersionCode, batteryLevelCode);
	}
	
	// Extracts the text value of the current tag.
	private String getXmlTextValue(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // Called with the parser on a start tag; an element without text returns an empty string.
	    String result = ""; 
	    if (parser.next() == XmlPullParser.TEXT) {
	        result = parser.getText();
	        parser.nextTag();
	    }
	    return result;
	}
	
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    // Counts nesting until the matching end tag: for <a><b/></a> starting at a, depth goes 1,
	    // 2, 1, 0.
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
