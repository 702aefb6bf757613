package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Encryption.LotusCipher;
import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.Globals.UserSessionManager;
import com.ix47.renvonix.Interfaces.ExternalDatabaseControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.ServerData.CommParameters;
import com.ix47.renvonix.ServerData.RequestURL;
import com.ix47.renvonix.UserModels.AppUser;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.UserModels.UserSettings;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.ValidationUtils;

/**
 * Signup takes two server steps: check that the email is free, then create the user. The user is
 * saved locally and logged in only after the server confirms creation.
 */
public class SignupActivity extends ActionBarActivity implements ExternalDatabaseControl{

	private UserSessionManager session;

	private TextView mHelloText;
	private RelativeLayout mLoadingScreen;
	private TextView mProgressText;
	private EditText mYourFullNameEdit;
	private EditText mYourEmailAddressEdit;
	private EditText mYourPasswordEdit;
	private EditText mYourPasswordAgainEdit;
	private EditText mDDEdit;
	private EditText mMMEdit;
	private EditText mYYYYEdit;
	private TextView mSelectedCountry;
	private EditText mAvgCycleLength;
	private EditText mAvgPeriodLengthEdit;
	private ToggleButton mTermsConditionsToggle;
	private ToggleButton mFertilityTestingToggle;
	private ToggleButton mPregnancyTestingToggle;
	private ToggleButton mRemindersToggle;
	private ToggleButton mCloudBackupToggle;
	private ToggleButton mSelectCountryToggle;

	private CycleDatabase mCycleDatabase;
	/**
	 * Set in loadNewUser and reused by the create request and the local save, so the server and
	 * local records get the same encrypted value.
	 */
	private String encryptedPassword;
	
	private Activity mActivity;

	private IntentFilter countrySelectionIntentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_signup);

		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		session = new UserSessionManager(getApplicationContext());
		mActivity = this;
		mCycleDatabase = new CycleDatabase(this);

		// Intent Filters
		countrySelectionIntentFilter = new IntentFilter("COUNTRY_PICKER_UPDATE");

		// Progress Indicator Elements
		mProgressText = (TextView) findViewById(R.id.signup_progresstext);
		mLoadingScreen = (RelativeLayout) findViewById(R.id.signup_loadingscreen);

		// UI Definitions
		mHelloText = (TextView) findViewById(R.id.signup_hellotext);
		mYourFullNameEdit = (EditText) findViewById(R.id.signup_yourfullnameedit);
		mYourEmailAddressEdit = (EditText) findViewById(R.id.signup_youremailaddressedit);
		mYourPasswordEdit = (EditText) findViewById(R.id.signup_yourpasswordedit);
		mYourPasswordAgainEdit = (EditText) findViewById(R.id.signup_yourpasswordagainedit);
		mDDEdit = (EditText) findViewById(R.id.signup_ddedit);
		mMMEdit = (EditText) findViewById(R.id.signup_mmedit);
		mYYYYEdit = (EditText) findViewById(R.id.signup_yyyyedit);
		mSelectedCountry = (TextView) findViewById(R.id.signup_countrytext);
		mAvgPeriodLengthEdit = (EditText) findViewById(R.id.signup_youraverageperiodlengthedit);
		mAvgCycleLength = (EditText) findViewById(R.id.signup_youraveragecyclelengthedit);
		mFertilityTestingToggle = (ToggleButton) findViewById(R.id.signup_fertilityteststoggle);
		mPregnancyTestingToggle = (ToggleButton) findViewById(R.id.signup_pregnancyteststoggle);
		mRemindersToggle = (ToggleButton) findViewById(R.id.signup_reminderstoggle);
		mCloudBackupToggle = (ToggleButton) findViewById(R.id.signup_cloudbackuptoggle);
		mSelectCountryToggle = (ToggleButton) findViewById(R.id.signup_countrytoggle);
		mTermsConditionsToggle = (ToggleButton) findViewById(R.id.signup_terms_conditions_toggle);
		
		// Text that shows and opens the terms and conditions and policies of use
		TextView mTermsDetailsText = (TextView) findViewById(R.id.signup_termsDetailsText);
        String terms = getString(R.string.termsDetails);
        Spannable wordToSpan = new SpannableString(terms);        
        // Offsets are character positions in termsDetails: characters 40 to 51 and 79 to 85 are
        // coloured. Changing or translating that string
        // needs these updated, and an end past the string length makes setSpan throw.
        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.period_color)), 40, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.period_color)), 79, 86, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
        mTermsDetailsText.setText(wordToSpan);

		Button mSignupStartButton = (Button) findViewById(R.id.signup_startbutton);

		// Change helloText on name changes
		mYourFullNameEdit.addTextChangedListener(new TextWatcher() {            
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}            
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}            
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so the greeting follows the name as it is typed, including
				// when the field is cleared.
				mHelloText.setText(String.format(getString(R.string.hello_name_dot), s.toString()));
			}
		});

		mSignupStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Hide the keyboard if it is open before we move to the next page
				InputMethodManager inputManager = (InputMethodManager)
						mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 

				// The keyboard is hidden on every click, even when validation then fails.
				inputManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);

				// Check for valid input and load the new user if valid
				if(validateInput() == true){
					loadNewUser();
				}
			}
		});
		
		// If clicked show terms and conditions and policies of use
		mTermsDetailsText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SignupActivity.this, PoliciesOfUseActivity.class);
				startActivity(intent);
			}
		});
	}

	
	/*--------------------------------------------------------------------------------------------
	 * Create new country selection dialog when country selection button is clicked on
	 * ------------------------------------------------------------------------------------------*/
	public void showCountrySelectionDialog(View view){
		CountrySelectionFragment cFragment = CountrySelectionFragment.newInstance(mSelectedCountry.getText().toString());
		cFragment.show(getSupportFragmentManager(), "country_picker");
	}
	
	/*--------------------------------------------------------------------------------------------
	 * Receive broadcast from country picker fragment to update country name
	 * ------------------------------------------------------------------------------------------*/
	private BroadcastReceiver countrySelectionBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra key and the "COUNTRY_PICKER_UPDATE" action must match what the country
			// picker sends. The toggle is unchecked so the country button returns to its normal
			// state after a pick.
			String countryName = intent.getStringExtra("TIME_PICKER_VALUE");
			mSelectedCountry.setText(countryName);
			mSelectCountryToggle.setChecked(false);
		}
	};
	
	/*--------------------------------------------------------------------------------------------
	 * Convert user entered date to an integer for storage in database
	 * ------------------------------------------------------------------------------------------*/
	private int getCompressedDOB(){
		String strDD = mDDEdit.getText().toString();
		String strMM = mMMEdit.getText().toString();
		String strYYYY = mYYYYEdit.getText().toString();
		
		// Reads the fields at call time. It is called for both the server create request and the
		// local save.
		return Convert.convertDateToInteger(strYYYY, strMM, strDD);

	}
	
	/*--------------------------------------------------------------------------------------------
	 * Validate controls - throw custom toast that highlights error
	 * ------------------------------------------------------------------------------------------*/
	private boolean validateInput(){
		// Checks run in order and stop at the first failure, so only one toast is shown. The email
		// is looked up in the local database only after its format passes.
		boolean isValid = false;
		// Get strings
		String strYourEmailAddress = mYourEmailAddressEdit.getText().toString();
		String strPassword = mYourPasswordEdit.getText().toString();
		String strPasswordAgain = mYourPasswordAgainEdit.getText().toString();
		String strDD = mDDEdit.getText().toString();
		String strMM= mMMEdit.getText().toString();
		String strYYYY = mYYYYEdit.getText().toString();
		String strAverageCycleLength = mAvgCycleLength.getText().toString();
		String strAveragePeriodLength = mAvgPeriodLengthEdit.getText().toString();
		
		if(!ValidationUtils.isValidEmail(strYourEmailAddress)){
			showCustomToast(R.string.emailInvalid);
		}else if(mCycleDatabase.checkEmailExists(strYourEmailAddress)){
			showCustomToast(R.string.email_already_exists);
		}else if(strPassword.equals("")){
			showCustomToast(R.string.no_password);
		}else if(!strPassword.equals(strPasswordAgain)){
			showCustomToast(R.string.passwordsDoNotMatch);
		}else{
			// Validate date entered is correct
			int dateError = Convert.validateDateEntry(strYYYY, strMM, strDD);
			
			// If return value is anything other than -1, throw custom toast with error message
			if(dateError != -1){

				showCustomToast(dateError);
				
			}else if(strAverageCycleLength.equals("")){
				showCustomToast(R.string.no_cycle_length);
				
			}else if(strAveragePeriodLength.equals("")){
				showCustomToast(R.string.no_average_perriod_length); 
			}else if(mTermsConditionsToggle.isChecked() == false){
				showCustomToast(R.string.terms_conditions_not_accepted);
			}else{
				isValid = true;
			}

		}
		
		return isValid;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(countrySelectionBroadcast, countrySelectionIntentFilter); 
		
		// Keep the keyboard hidden until the user clicks on something
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(countrySelectionBroadcast);
	}

	/*--------------------------------------------------------------------------------------------
	 * Check with the server if the user exists
	 * Callback will follow response - see afterServerTrip
	 * ------------------------------------------------------------------------------------------*/
	private void loadNewUser(){
		// Encrypt password for storage on server
		LotusCipher LC = new LotusCipher();
		encryptedPassword = LC.encryptPassword(mYourPasswordEdit.getText().toString());

		// Request a check if the user exists
		RequestURL checkUserURL = new RequestURL(mActivity);
		// The reply comes back through afterServerTrip, not from this call.
		checkUserURL.checkDoesUserExist(mYourEmailAddressEdit.getText().toString(), encryptedPassword);

		// Display loading screen to process request to server
		showLoadingScreen(R.string.validating_user);
		
	}

	
	/*--------------------------------------------------------------------------------------------
	 * Create custom toast with specified error message
	 * ------------------------------------------------------------------------------------------*/
	public void showCustomToast(int resource_id) {
		// Create custom toast
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_customtoast,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		// Set error message
		TextView mText = (TextView) layout.findViewById(R.id.toast_text);
		mText.setText(resource_id);

		// Display with custom layout
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	
    /*--------------------------------------------------------------------------------------------
     * Display the loading screen that disables the parent activity
     * ------------------------------------------------------------------------------------------*/
    private void showLoadingScreen(int resource_id){
   	 	mProgressText.setText(resource_id);
   	 	mLoadingScreen.setVisibility(View.VISIBLE);
    }
    
    private void saveUserLocally(){
    	// Create new model and add to database
		AppUser user = new AppUser(mYourFullNameEdit.getText().toString(),
				mYourEmailAddressEdit.getText().toString(),
				encryptedPassword,
				getCompressedDOB(),
				mSelectedCountry.getText().toString());
		user = mCycleDatabase.addAppUser(user);

		// The entered cycle length is used for both the average and the current cycle length
		int cycleLength = Integer.parseInt(mAvgCycleLength.getText().toString());
		
		// Create new model for user settings
		UserSettings settings = new UserSettings(
				user.getmAppUserId(),
				mFertilityTestingToggle.isChecked(),
				mPregnancyTestingToggle.isChecked(),
				mRemindersToggle.isChecked(),
				cycleLength,
				Integer.parseInt(mAvgPeriodLengthEdit.getText().toString()),
				cycleLength,
				(cycleLength - LotusApplication.kDefaultMeanLutealPhase),
				LotusApplication.kDefaultMeanLutealPhase,
				LotusApplication.kDefaultHistoricalTimeFrame,
				mCloudBackupToggle.isChecked());

		// Save the settings to database
		settings = mCycleDatabase.addUserSettings(settings);

		// Save the data to global references
		UserData.mCurrentUser = user;
		// TestingAndRemindersActivity reads the current user and settings from these static
		// fields, so they are set before the next activity starts.
		UserData.mCurrentUserSettings = settings;

		// Create login session
		session.createUserLoginSession(Integer.toString(UserData.mCurrentUser.getmAppUserId()), UserData.mCurrentUser.getmEmail());
		mCycleDatabase.updateRememberedUserId(0);

		Intent intent = new Intent(SignupActivity.this, PickPeriodActivity.class);
		// CLEAR_TOP removes activities above an existing PickPeriodActivity in the task.
		// Finishing here keeps Back from returning to signup.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		this.finish();
    }


	@Override
	public void afterServerTrip(CommParameters commParams) {
		
		// A "doesuserexist" reply of false leads straight to a "createnewuser" request, and the
		// loading screen stays up between the two. A true reply hides it and reports that the
		// account already exists.
		if((commParams.getmMap().get("requestType")).equals("doesuserexist")){
			if(commParams.issSuccess() == false){

				// User does not exist on the server yet
				mProgressText.setText(R.string.creating_new_user);

				// Send another request to create a new user
				RequestURL createNewUserURL = new RequestURL(mActivity);
				createNewUserURL.createNewUser(mYourEmailAddressEdit.getText().toString(),
						mYourFullNameEdit.getText().toString(),
						encryptedPassword,
						mSelectedCountry.getText().toString(),
						getCompressedDOB());

			}else{
				// User cannot be created because they exist on the server
				mLoadingScreen.setVisibility(View.GONE);
				showCustomToast(R.string.user_already_exists);
				
				
			}
		}else if((commParams.getmMap().get("requestType")).equals("createnewuser")){
			// The local user is created only after the server confirms creation.
			if(commParams.issSuccess() == true){
				// Save the new user information locally and proceed to use the application
				saveUserLocally();

			}else{
				// The server did not create the user: the entries stay for another try
				mLoadingScreen.setVisibility(View.GONE);
				showCustomToast(R.string.problem_updating_user_details_try_later);
			}
		}
	}

}
