/*
 * Sends requests to the backup server whose base address is LotusApplication.SERVER_ID. Each URL
 * is that base, then a function name, then query parameters taken from a ContentValues map.
 * submitErrorReport posts a byte payload to submituserdata and returns the HTTP status.
 * getUserDatabaseOLD downloads the getuserdata reply into a byte array, and getUserDatabase
 * returns the reply stream for the caller to consume. All three build their URL through
 * getServiceUrlWithParameters, which overwrites the serverUri field on every call.
 */
package com.ix47.renvonix.ServerData;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.RemoteException;

import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.Utilities.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;

//This is the service facade
public class WebServiceClient {
	private static final String DEVICE_IMEI = "IMEI";
	private static final String DEVICE_BATTERY_REMAINING = "BatteryRemaining";
	private static final String APP_VERSION_CODE = "AppVersionCode";
	
	/**
	 * Starts as the bare base address. getServiceUrlWithParameters replaces it with base plus
	 * function name on each call, so it holds the last endpoint built.
	 */
	private Uri serverUri = Uri.parse(LotusApplication.SERVER_ID);
	private String deviceID;
	private String batteryLife;
	
	public WebServiceClient (Context context) throws RemoteException {
	}
	
	
	/**
	 * Passing a null receiver for the sticky battery broadcast returns the last such Intent
	 * without registering anything, so this is a one-off read. The raw EXTRA_LEVEL is formatted as
	 * is, so 57 gives "57%". A missing extra gives "0%", and "Unknown" is returned when no
	 * broadcast is available.
	 */
	private String getBatteryPercentage(Context context){

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.registerReceiver(null, ifilter);

		if (batteryStatus != null) {
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	
			return String.valueOf((level)) + "%";
		}
		return "Unknown";

	}
	
	/**
	 * The function name is joined straight onto SERVER_ID, so any separator must already end that
	 * base. Each entry is appended with toString(), so a null value throws NullPointerException
	 * before any connection is made.
	 */
	private URL getServiceUrlWithParameters(String functionName, ContentValues parameters) throws MalformedURLException{
		serverUri = Uri.parse(LotusApplication.SERVER_ID + functionName);
		Uri.Builder uriBuilder = serverUri.buildUpon();
		for(Map.Entry<String, Object> entry : parameters.valueSet()){
			uriBuilder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
		}
		uriBuilder.build();
		
		URL connection = new URL(uriBuilder.toString());
		
		// The query holds the credentials, so only the base request is logged.
		Log.d(serverUri.toString());
		
		return connection;
	}

	
	public int submitErrorReport(String userId, String password, String lastModified, byte[] data) throws IOException, JSONException{
		ContentValues errorReportValues = new ContentValues();
		errorReportValues.put("userId", userId);
		errorReportValues.put("lastModified", lastModified);
		
		errorReportValues.put("password", password);
		URL err = getServiceUrlWithParameters("submituserdata",errorReportValues);
		HttpURLConnection connection = (HttpURLConnection) err.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");

		// The body has to be written and the stream closed before getResponseCode, which completes
		// the request and blocks until the server replies.
		BufferedOutputStream bos=new BufferedOutputStream(connection.getOutputStream());
    	bos.write(data);
    	bos.flush();
  
    	bos.close();
    	
    	
    	int responseCode = connection.getResponseCode();
    	
    	Log.d("ResponseCode " + responseCode + " ResponseMessage " + connection.getResponseMessage());
		return responseCode;
	}
	
	/**
	 * Every exception, connection failures included, is caught and logged, so the caller gets null
	 * rather than an exception. An empty reply gives an empty array.
	 */
	public byte[] getUserDatabaseOLD(String userId, String password) throws IOException{
		Log.d();
		 byte[] response = null;
		try{
			ContentValues accountValues = new ContentValues();
			   accountValues.put("userId", userId);
			   accountValues.put("password", password);
			   URL connection = getServiceUrlWithParameters("getuserdata",accountValues);

			   BufferedInputStream in = new BufferedInputStream(connection.openStream());
				
				Log.d("Bytes available ", in.available());
				// available() counts only what has arrived so far, so the stream is read to its end
				ByteArrayOutputStream received = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1; ) {
					received.write(b);
				}
				response = received.toByteArray();
				in.close();
			
		}
		catch (Exception e){
			Log.d(e);
		}
		
		Log.d ( "Database received length: " + (response == null ? 0 : response.length));
    	
		return response;
	}
		
	/**
	 * Returns the live response stream, or null if anything failed. The caller reads it and must
	 * close it.
	 */
	public InputStream getUserDatabase(String userId, String password) throws IOException{
		   Log.d();
		   InputStream responseInputStream = null;
		try{
			ContentValues accountValues = new ContentValues();
			   accountValues.put("userId", userId);
			   accountValues.put("password", password);
			   URL connection = getServiceUrlWithParameters("getuserdata",accountValues);
			   
			   HttpURLConnection localConnection = (HttpURLConnection) connection.openConnection();
			   
			   localConnection.setRequestMethod("GET");
			   localConnection.setDoOutput(true);
			   localConnection.connect();
			   
			   responseInputStream = localConnection.getInputStream();
				
			   Log.d("Data available in the input stream is ",responseInputStream.available());
		}
		catch (Exception e){
			Log.d(e);
		}
		
		return responseInputStream;
	}
	
}
