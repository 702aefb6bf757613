/*
 * Restores a user's saved data from the server using an email address and password. A click
 * validates the email, encrypts the password with LotusCipher and asks RequestURL whether that
 * account exists. The reply is handled in afterServerTrip. A positive reply shows the loading
 * screen and starts the backup download through SyncClient. A "sync_action" broadcast then hides
 * the loading screen and confirms the restore. The email and encrypted password are kept in fields
 * between the click and the reply.
 */
package com.ix47.renvonix.ViewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ix47.renvonix.Encryption.LotusCipher;
import com.ix47.renvonix.Interfaces.ExternalDatabaseControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.ServerData.CommParameters;
import com.ix47.renvonix.ServerData.RequestURL;
import com.ix47.renvonix.ServerData.SyncClient;
import com.ix47.renvonix.Utilities.Log;
import com.ix47.renvonix.Utilities.ValidationUtils;

public class RestoreUserActivity extends ActionBarActivity implements ExternalDatabaseControl {

	// UI Elements
	private EditText mEmailEdit;
	private EditText mPasswordEdit;
	private RelativeLayout mLoadingScreen;
	private TextView mProgressText;

	/**
	 * Set on each click and read again in afterServerTrip, so the backup download uses the same
	 * credentials that the existence check used.
	 */
	private String emailAddress;
	private String encryptedPassword;
	
	// Receive broadcast from sync to update text that the download and restore is complete
	private IntentFilter updateIntentFilter;
	private BroadcastReceiver updateIntentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("Restore Activity received broadcast.");
					// Hides the loading screen that afterServerTrip shows before the download
					// starts.
					mLoadingScreen.setVisibility(View.GONE);
					Toast.makeText(RestoreUserActivity.this, R.string.data_restored, Toast.LENGTH_LONG).show();
				}
			});
			Log.d(intent.getStringExtra("syncOption"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restoreuser);

		// Prepare intent filter to receive broadcast from sync control that the data was restored
		updateIntentFilter = new IntentFilter("sync_action");
		// Registered from here until onDestroy, so a completion broadcast sent while the screen
		// is in the background still hides the loading screen.
		registerReceiver(updateIntentReceiver, updateIntentFilter);

		Button button = (Button) findViewById(R.id.restoreuser_restorebutton);
		mEmailEdit = (EditText) findViewById(R.id.restoreuser_email);
		mPasswordEdit = (EditText) findViewById(R.id.restoreuser_password);

		// Loading UI Elements
		mLoadingScreen = (RelativeLayout) findViewById(R.id.restoreuser_loadingscreen);
		mProgressText = (TextView) findViewById(R.id.restoreuser_progresstext);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emailAddress = mEmailEdit.getText().toString();
				
				// An invalid email stops here, before any encryption or server request is made.
				if(!ValidationUtils.isValidEmail(emailAddress)){
					Toast.makeText(RestoreUserActivity.this, R.string.emailInvalid, Toast.LENGTH_SHORT).show();
					return;
				}

				LotusCipher LC = new LotusCipher();
				encryptedPassword = LC.encryptPassword(mPasswordEdit.getText().toString());

				RequestURL RURL = new RequestURL(RestoreUserActivity.this);

				// No loading screen is shown yet; it appears only after the server confirms that
				// the user exists.
				RURL.checkDoesUserExist(emailAddress, encryptedPassword);

			}
		});
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; leaving this out would leak the receiver after
		// the activity is destroyed.
		unregisterReceiver(updateIntentReceiver);
	}

	@Override
	public void afterServerTrip(CommParameters commParams) {
		// Only "doesuserexist" replies are acted on; replies for any other request type fall
		// through with no effect.
		if((commParams.getmMap().get("requestType")).equals("doesuserexist")){
			if(commParams.issSuccess() == true){
				// Download the backups from the server
				mProgressText.setText(R.string.downloading_data_server);
				mLoadingScreen.setVisibility(View.VISIBLE);

				// The broadcast receiver above reacts to the completion of this download.
				SyncClient.getRequestBackupFromServer(this, emailAddress, encryptedPassword);

			}else{
				// Hiding here also clears a loading screen left visible by an earlier successful
				// attempt.
				mLoadingScreen.setVisibility(View.GONE);
				Toast.makeText(RestoreUserActivity.this, R.string.user_not_exist_cloud_server, Toast.LENGTH_LONG).show();
			}
		}


	}

}
