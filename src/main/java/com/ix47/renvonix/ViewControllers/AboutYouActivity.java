/*
 * Lets the signed-in user edit name, email, date of birth, country and the cloud-backup flag,
 * starting from the values in UserData's static current user and settings. On save, the inputs are
 * checked locally, a loading screen is shown and RequestURL sends the update. The reply comes back
 * through afterServerTrip. On success it copies the form into UserData, writes it to the local
 * database and closes the screen. On failure it hides the loading screen and shows a toast. The
 * country choice goes through a dialog fragment, and the result arrives as a broadcast that this
 * activity registers for in onResume.
 */
package com.ix47.renvonix.ViewControllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ix47.renvonix.CalendarModels.CalendarDataUtils;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Interfaces.ExternalDatabaseControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.ServerData.CommParameters;
import com.ix47.renvonix.ServerData.RequestURL;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.Convert;

public class AboutYouActivity extends AppCompatActivity implements ExternalDatabaseControl
{
    /**
     * Held so the anonymous click listener can pass this activity to RequestURL, and so
     * afterServerTrip can finish it.
     */
    private Activity mActivity;
    private CycleDatabase mCycleDatabase;
    private EditText mFullNameEdit;
    private EditText mEmailEdit;
    private EditText mDayEdit;
    private EditText mMonthEdit;
    private EditText mYearEdit;
    private TextView mSelectedCountry;
    private ToggleButton mSelectCountryToggle;
    private ToggleButton mCloudBackupToogle;
    /**
     * Matches the COUNTRY_PICKER_UPDATE action that countrySelectionBroadcast handles.
     */
    private IntentFilter countrySelectionIntentFilter;
    /**
     * Covers the form while the update request is in flight. It is hidden again only on failure,
     * because success finishes the activity.
     */
    private RelativeLayout mLoadingScreen;
    private TextView mProgressText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutyou);

        mActivity = this;

        countrySelectionIntentFilter = new IntentFilter("COUNTRY_PICKER_UPDATE");

        mFullNameEdit = (EditText) findViewById(R.id.aboutyou_yourfullnameedit);
        mEmailEdit = (EditText) findViewById(R.id.aboutyou_youremailaddressedit);
        mDayEdit = (EditText) findViewById(R.id.aboutyou_ddedit);
        mMonthEdit = (EditText) findViewById(R.id.aboutyou_mmedit);
        mYearEdit = (EditText) findViewById(R.id.aboutyou_yyyyedit);
        mSelectedCountry = (TextView) findViewById(R.id.aboutyou_countrytext);
        mSelectCountryToggle = (ToggleButton) findViewById(R.id.aboutyou_countrytoggle);
        mCloudBackupToogle = (ToggleButton) findViewById(R.id.aboutyou_cloudbackuptoggle);
        Button mSaveInfoButton = (Button) findViewById(R.id.aboutyou_savebutton);
        mLoadingScreen = (RelativeLayout) findViewById(R.id.aboutyou_loadingscreen);
        mProgressText = (TextView) findViewById(R.id.aboutyou_progresstext);

        // Fills every field from UserData.mCurrentUser and mCurrentUserSettings, so both must
        // already be set. It runs before any user input, so no edits are overwritten.
        setAboutYouData();
        mCycleDatabase = new CycleDatabase(this);

        mSaveInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails nothing is sent and no loading screen appears;
                // inputValidated has already shown a toast giving the reason.
                if (inputValidated()) {
                    mLoadingScreen.setVisibility(View.VISIBLE);
                    mProgressText.setText(R.string.updating_user);
                    RequestURL requestURL = new RequestURL(mActivity);
                    // The current password from UserData fills both password arguments, since this
                    // form has no password field. The date of birth is sent as the packed integer
                    // from getCompressedDOB.
                    requestURL.updateUserDetails(mEmailEdit.getText().toString(),
                            mFullNameEdit.getText().toString(),
                            UserData.mCurrentUser.getmPassword(),
                            UserData.mCurrentUser.getmPassword(),
                            mSelectedCountry.getText().toString(),
                            getCompressedDOB());
                }
            }
        });
    }

    /**
     * Passes the country now shown to the picker. The chosen value arrives later through
     * countrySelectionBroadcast, not as a return value.
     */
    public void showCountrySelectionDialog(View view)
    {
        CountrySelectionFragment countrySelectionFragment = CountrySelectionFragment.newInstance(mSelectedCountry.getText().toString());
        countrySelectionFragment.show(getSupportFragmentManager(), "country_picker");
    }

    /**
     * Packs the year, month and day fields into one int via Convert. updateUserLocally stores this
     * value as the date of birth, and setAboutYouData unpacks it with extractDateDetails.
     */
    private int getCompressedDOB()
    {
        return Convert.convertDateToInteger(mYearEdit.getText().toString(), mMonthEdit.getText().toString(), mDayEdit.getText().toString());
    }

    /**
     * Checks the name, then the email, then the date, and stops at the first failure with a single
     * toast. The email is only checked for being non-empty, not for its format.
     */
    private boolean inputValidated()
    {
        if(mFullNameEdit.getText().toString().equals(""))
        {
            //No Full Name
            showCustomToast(R.string.no_full_name);
            return false;
        }
        else if(mEmailEdit.getText().toString().equals(""))
        {
            //No Email
            showCustomToast(R.string.no_email);
            return false;
        }
        else
        {
            // validateDateEntry returns -1 for a valid date and otherwise an int that is passed
            // directly to showCustomToast as the string resource to display.
            int dateError = Convert.validateDateEntry(mYearEdit.getText().toString(), mMonthEdit.getText().toString(), mDayEdit.getText().toString());
            if (dateError != -1)
            {
                //Date of birth is invalid
                showCustomToast(dateError);
                return false;
            }
            return true;
        }
    }

    /**
     * Builds a toast from the custom layout with the given string resource id, centred
     * horizontally and shown for the long duration.
     */
    public void showCustomToast(int string)
    {
        // Get layout inflater and inflate the Toast layout
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("ShowToast") View layout = inflater.inflate(R.layout.layout_customtoast, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView toastText = (TextView) layout.findViewById(R.id.toast_text);
        toastText.setText(string);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    private void setAboutYouData()
    {
        mFullNameEdit.setText(UserData.mCurrentUser.getmFullname());
        mEmailEdit.setText(UserData.mCurrentUser.getmEmail());

        CalendarDataUtils utils = new CalendarDataUtils();
        // dates holds the year, month and day at indices 0, 1 and 2, as the three setText calls
        // below read them.
        int[] dates = utils.extractDateDetails(UserData.mCurrentUser.getmDateOfBirth());
        mYearEdit.setText(Integer.toString(dates[0]));
        // Month and day are zero-padded to two digits, so 3 becomes "03".
        mMonthEdit.setText(String.format("%02d", dates[1]));
        mDayEdit.setText(String.format("%02d", dates[2]));

        mSelectedCountry.setText(UserData.mCurrentUser.getmCountry());
        // The toggle is read back only on a successful save, in updateUserLocally; it is not part
        // of the server request.
        mCloudBackupToogle.setChecked(UserData.mCurrentUserSettings.issUsingCloudBackup());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aboutyou, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered here and unregistered in onStop, so a country picked while the screen is in
        // the foreground reaches the form.
        registerReceiver(countrySelectionBroadcast, countrySelectionIntentFilter);
        // Keeps the soft keyboard hidden each time the screen returns to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
        //Always unregister a receiver!!
        unregisterReceiver(countrySelectionBroadcast);
    }

    /**
     * Receives the country picker's result: the broadcast carries the chosen country under the
     * TIME_PICKER_VALUE extra, and the country toggle is unchecked.
     */
    private BroadcastReceiver countrySelectionBroadcast = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extra is missing, getStringExtra gives null and the country text ends up
            // empty.
            String country = intent.getStringExtra("TIME_PICKER_VALUE");
            mSelectedCountry.setText(country);
            mSelectCountryToggle.setChecked(false);
        }
    };

    @Override
    public void afterServerTrip(CommParameters parameters)
    {
        // requestType must be present in the reply map, because equals is called on it directly.
        // Only updateuserdetails replies are acted on.
        String requestType = parameters.getmMap().get("requestType");
        if(requestType.equals("updateuserdetails"))
        {
            if(parameters.issSuccess())
            {
                // Local copies are written only after the server accepts the change, so on failure
                // UserData and the device database keep their old values.
                updateUserLocally();
                // Closes the screen as soon as the local writes return.
                mActivity.finish();
            }
            else
            {
                // On failure the form stays open with the user's edits, so the save can be tried
                // again.
                mLoadingScreen.setVisibility(View.INVISIBLE);
                mProgressText.setText("");
                showCustomToast(R.string.problem_updating_user_details_try_later);
            }
        }
    }

    /**
     * Copies the form into the static UserData objects, then saves the user through CycleDatabase
     * and the whole settings row through Queries.
     */
    private void updateUserLocally()
    {
        UserData.mCurrentUser.setmFullname(mFullNameEdit.getText().toString());
        UserData.mCurrentUser.setmEmail(mEmailEdit.getText().toString());
        UserData.mCurrentUser.setmDateOfBirth(getCompressedDOB());
        UserData.mCurrentUser.setmCountry(mSelectedCountry.getText().toString());
        UserData.mCurrentUserSettings.setsUsingCloudBackup(mCloudBackupToogle.isChecked());
        mCycleDatabase.updateAppUser(UserData.mCurrentUser);
        Queries query = new Queries(this);
        // Every setting except cloud backup is resent with its current in-memory value; the toggle
        // value matches what was just set on mCurrentUserSettings.
        query.updateUserSettings(UserData.mCurrentUserSettings.getmAppUserId(), UserData.mCurrentUserSettings.issTestingFertility(),
                UserData.mCurrentUserSettings.issTestingPregnancy(), UserData.mCurrentUserSettings.issUsingReminders(),
                UserData.mCurrentUserSettings.getmAverageCycleLength(), UserData.mCurrentUserSettings.getmAveragePeriodLength(),
                UserData.mCurrentUserSettings.getmMCL(), UserData.mCurrentUserSettings.getmMLOD(), UserData.mCurrentUserSettings.getmMLP(),
                UserData.mCurrentUserSettings.getmHistoricalTimeFrame(), mCloudBackupToogle.isChecked());
    }

}
