package com.ix47.renvonix.ServerData;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.Log;

public class SyncClient {
	public static final String ACCOUNT = "conceptaaccount";
	public static final String ACCOUNT_TYPE = "com.ix47.renvonix.webservice";
	public static final String AUTHORITY = "com.ix47.renvonix";
	
	public static void sendDatabaseToServer (Context context) {
		
		Log.d("Received request for Sync.");
		// Create the Android account that will trigger the sync adapter.
		Account account = createSyncAccount(context, ACCOUNT, ACCOUNT_TYPE);
		
		// Create the bundle required for the sync.  This is never null.
		Bundle bundle = new Bundle();
		bundle.putString("syncOption", SyncOption.SEND_DATABASE);
		bundle.putString("userId", UserData.mCurrentUser.getmEmail());
		bundle.putString("password", UserData.mCurrentUser.getmPassword());
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
	    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		
	    ContentResolver.requestSync(account, AUTHORITY, bundle);

	    Log.d("Passed on request for Sync.");
	    
	}
	
	public static void getDatabaseFromServer (Context context) {
		
		Log.d("Received request for Database Sync.");
		
		// Create the Android account that will trigger the sync adapter.
		Account account = createSyncAccount(context, ACCOUNT, ACCOUNT_TYPE);
		
		// Create the bundle required for the sync.  This is never null.
		Bundle bundle = new Bundle();
		bundle.putString("syncOption", SyncOption.REQUEST_DATABASE);
		bundle.putString("userId", UserData.mCurrentUser.getmEmail());
		bundle.putString("password", UserData.mCurrentUser.getmPassword());
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
	    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		
	    ContentResolver.requestSync(account, AUTHORITY, bundle);
	    
	    Log.d("Passed on request for Database Sync.");
	
	}
	
	public static void getRequestBackupFromServer (Context context, String userId, String password) {
		
		Log.d("Received request for Database Sync.");
		// Create the Android account that will trigger the sync adapter.
		Account account = createSyncAccount(context, ACCOUNT, ACCOUNT_TYPE);
		
		// Create the bundle required for the sync.  This is never null.
		Bundle bundle = new Bundle();
		bundle.putString("syncOption", SyncOption.REQUEST_DATABASE);

		bundle.putString("userId", userId);
		bundle.putString("password", password);
		bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
	    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		
	    ContentResolver.requestSync(account, AUTHORITY, bundle);

	    Log.d("Passed on request for Database Sync.");
	    
	}
	
	/**
	 * Helper method to create a new account for the sync adapter.
	 * @param context
	 * @param accountName
	 * @param accountType
	 * @return
	 */
	private static Account createSyncAccount(Context context, String accountName, String accountType) {
	    // Create the account type and default account
	    Account newAccount = new Account(accountName, accountType);

	    // Get an instance of the Android account manager
	    AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
	    
	    /*
	     *  Add the account and account type, no password or user data
	     */
	    if (accountManager.addAccountExplicitly(newAccount, null, null)) {
	    	Log.d("addAccountExplicitly succeed");
	    } else {
	        /*
	         * The account exists or some other error occurred.
	         */
	    	Log.d("addAccountExplicitly fail: " + newAccount);
	    }
	    
	    return newAccount;
	}
}
