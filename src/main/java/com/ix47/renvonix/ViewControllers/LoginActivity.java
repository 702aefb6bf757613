/*
 * Shows the sign-in screen and routes the user onward, or skips it when the database holds a
 * remembered user id. A sign-in tap encrypts the typed password with LotusCipher and passes it
 * with the typed login to CycleDatabase.checkCredentials. On success it may store the remembered
 * id, records a session in UserSessionManager, then asks Queries whether the user has any cycles.
 * With none, the user goes to PickPeriodActivity for first-time setup; otherwise the user goes to
 * the calendar. Sign-up, the menu's forgot-password and restore-data entries, and the LoginControl
 * toast callback are the other ways out of this screen.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Encryption.LotusCipher;
import com.ix47.renvonix.Globals.UserSessionManager;
import com.ix47.renvonix.Interfaces.LoginControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;

public class LoginActivity extends AppCompatActivity implements LoginControl
{
	private EditText mLoginEdit;
	private EditText mPasswordEdit;
	private CheckBox mRememberMeCheck;
	private CycleDatabase mCycleDatabase;
	private Activity mActivity;
    /**
     * Filled anew on every sign-in tap, just before the credential check that uses it.
     */
    private String encryptedPassword;

    // Session manager
    private UserSessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_login);

        session = new UserSessionManager(getApplicationContext());

        // Kept so the click listener can hand the activity to checkCredentials; inside the
        // anonymous listener, this would be the listener.
        mActivity = this;
					
		mCycleDatabase = new CycleDatabase(this);

		// Checks if a user has chosen to be remembered
		// and if so populates the app's current user
		// object with that users data.
		int rememberMeUserId = mCycleDatabase.getRememberedUserId();
		
		// Zero means nobody was remembered. Otherwise the form is never wired up: the user is
		// loaded, the calendar opens and finish() keeps Back from returning to the login screen.
		if (rememberMeUserId != 0)
		{
			mCycleDatabase.setCurrentAppUser(rememberMeUserId);
			Intent intent = new Intent(this, CalendarMonthsActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			mLoginEdit = (EditText) findViewById(R.id.login_email);
			mPasswordEdit = (EditText)findViewById(R.id.login_password);
			Button signinButton = (Button)findViewById(R.id.login_signinbutton);
			Button signupButton = (Button)findViewById(R.id.login_signupbutton);
			mRememberMeCheck = (CheckBox) findViewById(R.id.login_rememberme);
			
			signinButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
                    //Encrypting the password
                    LotusCipher lotusCipher   = new LotusCipher();
                    // The stored password is compared in encrypted form, so the typed text is
                    // encrypted with the same cipher before checking.
                    encryptedPassword = lotusCipher.encryptPassword(mPasswordEdit.getText().toString());

                    // Taking the username from user input field
                    String username = mLoginEdit.getText().toString();

                    // checkCredentials will check if User with given "email" and "password" is in database
                    if (mCycleDatabase.checkCredentials(username, encryptedPassword, mActivity))
                    {
                        // If Remember Me check box is ticked
                        if (mRememberMeCheck.isChecked())
                        {
                            // Remember this user
                            mCycleDatabase.updateRememberedUserId(
                                    UserData.mCurrentUser.getmAppUserId());
                        }

                        // Storing Currently Logged User
                        session.createUserLoginSession(Integer.toString(UserData.mCurrentUser.getmAppUserId()),
                                UserData.mCurrentUser.getmEmail());

                        // The user's cycles decide the destination. An empty result from
                        // getCycles(id, 1) means no cycle exists yet, so setup is shown instead of
                        // the calendar.
                        Queries queries = new Queries(LoginActivity.this);

                        Intent intent;
                        if (queries.getCycles(UserData.mCurrentUser.getmAppUserId(), 1).size() < 1)
                        {
                            intent = new Intent(LoginActivity.this, PickPeriodActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        else
                        {
                            intent = new Intent(LoginActivity.this, CalendarMonthsActivity.class);
                        }

                        // Go to the first-time setup or the calendar
                        startActivity(intent);
                        // When checkCredentials returns false, none of this runs and the form
                        // stays on screen for another try.
                        finish();
                    }
				}
			});
			
			signupButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Sign-up replaces this screen. CLEAR_TOP and NEW_TASK together with finish()
					// leave no login screen behind it.
					Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
							Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			});
		}
	}
		
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * The argument is a string resource id, because TextView.setText(int) looks it up. The text is
	 * shown in the custom toast layout, centred horizontally, for the long duration.
	 */
	@Override
	public void showCustomToast(int error)
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_customtoast, (ViewGroup)findViewById(R.id.toast_layout_root));
		TextView text = (TextView)layout.findViewById(R.id.toast_text);
		text.setText(error);
	
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Both menu targets open without finish(), so Back returns to this login screen.
		Intent intent = new Intent();

		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.action_forgotpassword:
				intent.setClass(this, ForgotPasswordActivity.class);
				startActivity(intent);
				return true;
			case R.id.action_restoredata:
				intent.setClass(this, RestoreUserActivity.class);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
