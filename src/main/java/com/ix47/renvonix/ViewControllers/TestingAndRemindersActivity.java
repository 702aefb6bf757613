package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;

/**
 * Each checkbox writes one setting straight to the database. UserData.mCurrentUser and
 * mCurrentUserSettings must be set before this screen opens.
 */
public class TestingAndRemindersActivity extends ActionBarActivity {

	private CheckBox mFertilityToggle;
	private CheckBox mPregnancyToggle;
	private CheckBox mRemindersToggle;
	private CycleDatabase mCycleDatabase;
	
	private Activity mActivity;
	
	/**
	 * Flipped on each saved change, so two changes to the same checkbox cancel out and force no
	 * calendar refresh for it.
	 */
	private boolean fertilityToggled = false;
	private boolean pregnancyToggled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testingandreminders);
		
		mActivity = this;

		// Get all UI definitions including CheckBox elements
		mFertilityToggle = (CheckBox) findViewById(R.id.remind_calendar_fertility_cb);
		mPregnancyToggle = (CheckBox) findViewById(R.id.remind_calendar_pregnancy_cb);
		mRemindersToggle = (CheckBox) findViewById(R.id.remind_reminders_cb);
		
		mCycleDatabase = new CycleDatabase(mActivity);
		
		setToggleData();

		// When the fertility tests toggle needs to change, the new state needs to be saved to settings
		mFertilityToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					Queries queries = new Queries(TestingAndRemindersActivity.this);
					// Writes the whole settings row. Only the fertility value comes from the
					// checkbox; every other field is copied from the cached settings.
					queries.updateUserSettings(
							UserData.mCurrentUserSettings.getmAppUserId(),
							mFertilityToggle.isChecked(),
							UserData.mCurrentUserSettings.issTestingPregnancy(),
							UserData.mCurrentUserSettings.issUsingReminders(),
							UserData.mCurrentUserSettings.getmAverageCycleLength(),
							UserData.mCurrentUserSettings.getmAveragePeriodLength(),
							UserData.mCurrentUserSettings.getmMCL(),
							UserData.mCurrentUserSettings.getmMLOD(),
							UserData.mCurrentUserSettings.getmMLP(),
							UserData.mCurrentUserSettings.getmHistoricalTimeFrame(),
							UserData.mCurrentUserSettings.issUsingCloudBackup());

					// Reloaded from the database so the cached settings match what was saved. The
					// next toggle copies its other fields from this cache.
					UserData.mCurrentUserSettings = mCycleDatabase.getUserSettings(UserData.mCurrentUser.getmAppUserId());

					fertilityToggled = !fertilityToggled;

				}catch(Exception ex){
					// Since saving failed, need to reverse the change and display error message
					mFertilityToggle.setChecked(!mFertilityToggle.isChecked());
					Toast.makeText(mActivity, R.string.reminder_toggle_failed_try_again, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// When the pregnancy tests toggle needs to change, the new state needs to be saved to settings
		mPregnancyToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					// Save the new state to the user settings
					Queries queries = new Queries(TestingAndRemindersActivity.this);
					queries.updateUserSettings(
							UserData.mCurrentUserSettings.getmAppUserId(),
							UserData.mCurrentUserSettings.issTestingFertility(),
							mPregnancyToggle.isChecked(),
							UserData.mCurrentUserSettings.issUsingReminders(),
							UserData.mCurrentUserSettings.getmAverageCycleLength(),
							UserData.mCurrentUserSettings.getmAveragePeriodLength(),
							UserData.mCurrentUserSettings.getmMCL(),
							UserData.mCurrentUserSettings.getmMLOD(),
							UserData.mCurrentUserSettings.getmMLP(),
							UserData.mCurrentUserSettings.getmHistoricalTimeFrame(),
							UserData.mCurrentUserSettings.issUsingCloudBackup());

					UserData.mCurrentUserSettings = mCycleDatabase.getUserSettings(UserData.mCurrentUser.getmAppUserId());
					
					pregnancyToggled = !pregnancyToggled;
				}catch(Exception ex){
					mPregnancyToggle.setChecked(!mPregnancyToggle.isChecked());
					Toast.makeText(mActivity, R.string.reminder_toggle_failed_try_again, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// When the reminders toggle needs to change, the new state needs to be saved to settings
		mRemindersToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					// Save the new state to the user settings
					Queries queries = new Queries(TestingAndRemindersActivity.this);
					// Changes to reminders set no toggled flag, so on their own they never force a
					// calendar update in onPause.
					queries.updateUserSettings(
							UserData.mCurrentUserSettings.getmAppUserId(),
							UserData.mCurrentUserSettings.issTestingFertility(),
							UserData.mCurrentUserSettings.issTestingPregnancy(),
							mRemindersToggle.isChecked(),
							UserData.mCurrentUserSettings.getmAverageCycleLength(),
							UserData.mCurrentUserSettings.getmAveragePeriodLength(),
							UserData.mCurrentUserSettings.getmMCL(),
							UserData.mCurrentUserSettings.getmMLOD(),
							UserData.mCurrentUserSettings.getmMLP(),
							UserData.mCurrentUserSettings.getmHistoricalTimeFrame(),
							UserData.mCurrentUserSettings.issUsingCloudBackup());

					UserData.mCurrentUserSettings = mCycleDatabase.getUserSettings(UserData.mCurrentUser.getmAppUserId());
				}catch(Exception ex){
					mRemindersToggle.setChecked(!mRemindersToggle.isChecked());
					Toast.makeText(mActivity, R.string.reminder_toggle_failed_try_again, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/*--------------------------------------------------------------------------------------------
	 * Set toggle settings, which are saved in the user settings table
	 * ------------------------------------------------------------------------------------------*/
	private void setToggleData(){
		UserData.mCurrentUserSettings = mCycleDatabase.getUserSettings(UserData.mCurrentUser.getmAppUserId());

		UserData.mCurrentUserSettings = new Queries(this).getUserSettings(UserData.mCurrentUser.getmAppUserId());
		
		mFertilityToggle.setChecked(UserData.mCurrentUserSettings.issTestingFertility());
		mPregnancyToggle.setChecked(UserData.mCurrentUserSettings.issTestingPregnancy());
		mRemindersToggle.setChecked(UserData.mCurrentUserSettings.issUsingReminders());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Force a calendar update so the changed testing settings are applied
		if(fertilityToggled || pregnancyToggled){
			LotusApplication.forceUpdateCalendar = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_testingandreminders, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
