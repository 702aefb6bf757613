/*
 * Sends an email in the background while a progress dialog that cannot be cancelled shows each
 * step. When done, it reports the outcome by broadcasting an Intent with action SEND_MAIL_TASK and
 * a boolean extra MAIL_STATUS. The four execute arguments go in order to the GMail constructor,
 * and the second of them must be a List.
 */
package com.ix47.renvonix.SMTPMail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.ix47.renvonix.Utilities.Log;

import java.util.List;

public class SendMailTask extends AsyncTask {

	public static final String MAIL_STATUS = "MAIL_STATUS";
	public static final String SEND_MAIL_TASK = "SEND_MAIL_TASK";
	private ProgressDialog statusDialog;
	/**
	 * Used both as the dialog's context and to send the result broadcast.
	 */
	private Activity sendMailActivity;

	public SendMailTask(Activity activity) {
		sendMailActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		statusDialog = new ProgressDialog(sendMailActivity);
		statusDialog.setMessage("Getting ready...");
		statusDialog.setIndeterminate(false);
		statusDialog.setCancelable(false);
		statusDialog.show();
	}

	@Override
	protected Object doInBackground(Object... args) {
		
		
		boolean theEmailStatus = true;
		
		try {
			
			Log.d("SendMailTask", "About to instantiate GMail...");
			publishProgress("Processing input....");
			// args needs at least four elements. A shorter array, or a second element that is not
			// a List, throws here and is reported as failure.
			GMail androidEmail = new GMail(args[0].toString(), (List) args[1], args[2].toString(), args[3].toString());
			publishProgress("Preparing mail message....");
			androidEmail.createEmailMessage();
			publishProgress("Sending email....");
			androidEmail.sendEmail();
			publishProgress("Email Sent.");
			Log.d("SendMailTask", "Mail Sent.");
			
		} catch (Exception mex) {
			
			// The exception message is shown in the dialog. A null message is displayed as "null"
			// through String.valueOf.
			publishProgress(mex.getMessage());
			Log.d("SendMailTask", mex.getMessage(), mex);
			theEmailStatus = false;
			
		}

		return theEmailStatus;
	}

	@Override
	public void onProgressUpdate(Object... values) {
		statusDialog.setMessage(String.valueOf(values[0]));

	}

	@Override
	public void onPostExecute(Object result) {
		
		statusDialog.dismiss();
		Intent theIntent = new Intent(SEND_MAIL_TASK);
		// The result is the Boolean returned by doInBackground, unboxed by the cast.
		theIntent.putExtra(MAIL_STATUS, (boolean)result);
		sendMailActivity.sendBroadcast(theIntent);

	}

}
