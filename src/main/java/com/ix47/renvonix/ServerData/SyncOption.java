package com.ix47.renvonix.ServerData;

public class SyncOption {
	public static final String DEFAULT = "default";
	
	/**
	 * Used to send a database backup to the server.
	 */
	public static final String SEND_DATABASE = "SendDatabase";
	
	/**
	 * Request that the database from the server be used in updating this device. This means that the data on the phone will be replaced
	 * by the data on the server.
	 */
	public static final String REQUEST_DATABASE = "RequestDatabase";
	
	public static final String DATABASE_UPDATED = "DatabaseUpdated";
}
