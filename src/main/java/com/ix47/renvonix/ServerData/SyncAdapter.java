/*
 * Runs sync requests for the account. It reads the user id, password and a sync option from the
 * extras, then uses a WebServiceClient either to upload a copy of the local database with its
 * last-modified time, or to download the user's database and replace the local data with it. After
 * a successful replacement, it sets LotusApplication.CalendarUpdatedFromServer and broadcasts
 * SYNC_ACTION carrying SyncOption.DATABASE_UPDATED. When credentials are missing, the sync ends
 * without contacting the server.
 */
package com.ix47.renvonix.ServerData;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;

import com.ix47.renvonix.Database.LotusDatabase;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Define a sync adapter for the app.
 */

@SuppressWarnings("ConstantConditions")
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * The extras key for choosing a sync mode, also reused as the extra key in the outgoing
     * broadcast.
     */
    public static final String SYNC_OPTION = "syncOption";
    /**
     * The broadcast action that receivers register for.
     */
    public static final String SYNC_ACTION = "sync_action";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        InputStream dataFromServer;

        Log.d("Starting Sync");

        // Both default to "", so a missing key counts the same as an empty value in the check
        // below.
        String userId = extras.getString(RequestURL.USER_ID, "");
        String password = extras.getString(RequestURL.PASSWORD, "");
        WebServiceClient theClient = null;

        if (userId.isEmpty() || password.isEmpty()) {
            Log.d("Could not find user id/password. Hence could not upload user data to cloud.");
        } else {

            // A missing option falls back to SyncOption.DEFAULT.
            String whichSync = extras.getString(SYNC_OPTION, SyncOption.DEFAULT);

            Context theContext = getContext();

            //get a Remote object
            try {
                // If construction throws RemoteException, the error is logged and theClient stays
                // null.
                theClient = new WebServiceClient(theContext);
            } catch (RemoteException rEx) {
                Log.d(rEx);
            }

            switch (whichSync) {

                case SyncOption.SEND_DATABASE:

                    try {

                        //get last modified date
                        Date lastModifiedValue = new Queries(theContext).getLastModifiedDateTime();
                        // The date is converted to the JSON date-time text form before it is sent.
                        Log.d("Last Modified Value ", lastModifiedValue);

                        //send a copy of the database to the server

                        theClient.submitErrorReport(
                                userId,
                                password,
                                Convert.toJSONDateTimeFormat(lastModifiedValue),
                                LotusDatabase.getCopyOfDatabase(theContext));
                    } catch (Exception e) {
                        Log.d("could not find server " + e);
                    }

                    break;

                case SyncOption.REQUEST_DATABASE:

                    try {

                        dataFromServer = theClient.getUserDatabase(userId, password);
                        // null when the server could not be reached or answered with an error
                        if (dataFromServer == null) {
                            break;
                        }

                        Log.d("Database received from server is:");
                        Log.d(dataFromServer);
                        // available() reports the bytes that can be read without blocking, which
                        // may be fewer than the full database size.
                        Log.d("Received database length is: ", dataFromServer.available());

                        // The flag and broadcast below happen only when the replacement reports
                        // success.
                        boolean result = LotusDatabase.replaceData(theContext, dataFromServer);
                        Log.d("Data replacement/update was successful: ", result);

                        if (result) {
                            //database was replaced so android application will now use this data
                            LotusApplication.CalendarUpdatedFromServer = true;

                            //inform the activity that the database has updated
                            broadcast(SyncOption.DATABASE_UPDATED, null);
                        }

                    } catch (IOException ioex) {

                        Log.d(ioex);

                    }

                    break;

                default:
                    Log.d("Default");
                    break;
            }

            Log.d("Ended Sync");
        }

    }

    /**
     * Sends SYNC_ACTION with the action under SYNC_OPTION. Receivers tell events apart by that
     * extra.
     */
    private void broadcast(String action, Integer status) {

        Intent intent = new Intent(SYNC_ACTION);
        intent.putExtra(SYNC_OPTION, action);
        Log.d("Sending broadcast ", action);

        getContext().sendBroadcast(intent);
    }
}
