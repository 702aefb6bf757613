package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.Encryption.LotusCipher;
import com.ix47.renvonix.Interfaces.ExternalDatabaseControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.ServerData.CommParameters;
import com.ix47.renvonix.ServerData.RequestURL;
import com.ix47.renvonix.Utilities.ValidationUtils;

/**
 * Password reset in two server steps: the server e-mails a reset code to the address, then the
 * code and the new password set the password there. Only after the server confirms is the local
 * password changed too, so that signing in on this device works with the new one.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements ExternalDatabaseControl
{
	private Activity mActivity;
	private EditText mEmailEdit;
	private EditText mResetCodeEdit;
	private EditText mNewPasswordEdit;
	private Button mSendCodeButton;
	private Button mSetPasswordButton;
	private LinearLayout mResetLayout;

	/**
	 * The address the code was sent to. The new password is set for this one even if the e-mail
	 * field is changed afterwards.
	 */
	private String mEmail;
	/**
	 * Set when the new password is sent and reused for the local save, so the server and local
	 * records get the same encrypted value.
	 */
	private String encryptedPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgotpassword);

		mActivity = this;

		mEmailEdit = (EditText)findViewById(R.id.forgotpassword_email);
		mSendCodeButton = (Button)findViewById(R.id.forgotpassword_sendcodebutton);
		mResetLayout = (LinearLayout)findViewById(R.id.forgotpassword_resetlayout);
		mResetCodeEdit = (EditText)findViewById(R.id.forgotpassword_resetcode);
		mNewPasswordEdit = (EditText)findViewById(R.id.forgotpassword_newpassword);
		mSetPasswordButton = (Button)findViewById(R.id.forgotpassword_setpasswordbutton);

		mSendCodeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard(v);

				String email = mEmailEdit.getText().toString();

				if(!ValidationUtils.isValidEmail(email))
				{
					showCustomToast(R.string.emailInvalid);
				}
				else
				{
					mEmail = email;

					// The button stays off until the answer arrives in afterServerTrip, so one
					// request is out at a time.
					mSendCodeButton.setEnabled(false);
					RequestURL requestURL = new RequestURL(mActivity);
					requestURL.requestPasswordResetCode(mEmail);
				}
			}
		});

		mSetPasswordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard(v);

				String resetCode = mResetCodeEdit.getText().toString();
				String newPassword = mNewPasswordEdit.getText().toString();

				if(resetCode.equals(""))
				{
					showCustomToast(R.string.forgotpassword_no_code);
				}
				else if(newPassword.equals(""))
				{
					showCustomToast(R.string.no_password);
				}
				else
				{
					// Encrypted as sign-up and sign-in do, since the server and the local
					// database both keep the ciphertext.
					LotusCipher lotusCipher = new LotusCipher();
					encryptedPassword = lotusCipher.encryptPassword(newPassword);

					mSetPasswordButton.setEnabled(false);
					RequestURL requestURL = new RequestURL(mActivity);
					requestURL.updateUserPassword(mEmail, resetCode, encryptedPassword);
				}
			}
		});
	}

	private void hideKeyboard(View view)
	{
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * message is a string resource id. The toast uses the app's custom layout centred
	 * horizontally.
	 */
	public void showCustomToast(int message)
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_customtoast, (ViewGroup)findViewById(R.id.toast_layout_root));
		TextView text = (TextView)layout.findViewById(R.id.toast_text);
		text.setText(message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	@Override
	public void afterServerTrip(CommParameters commParams)
	{
		String requestType = commParams.getmMap().get(RequestURL.REQUEST_TYPE);

		if(RequestURL.REQUEST_PASSWORD_RESET_CODE.equals(requestType))
		{
			mSendCodeButton.setEnabled(true);

			// The code and new password fields appear only once a code is on its way.
			if(commParams.issSuccess())
			{
				mResetLayout.setVisibility(View.VISIBLE);
				showCustomToast(R.string.forgotpassword_code_sent);
			}
			else
			{
				showCustomToast(R.string.forgotpassword_code_failed);
			}
		}
		else if(RequestURL.UPDATE_PASSWORD.equals(requestType))
		{
			mSetPasswordButton.setEnabled(true);

			if(commParams.issSuccess())
			{
				// A user who has never signed in on this device has no local row; the update
				// then changes nothing.
				Queries queries = new Queries(this);
				queries.resetPassword(mEmail, encryptedPassword);

				showCustomToast(R.string.forgotpassword_password_changed);
				finish();
			}
			else
			{
				showCustomToast(R.string.forgotpassword_password_failed);
			}
		}
	}
}
