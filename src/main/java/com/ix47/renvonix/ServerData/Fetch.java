/*
 * Sends one GET request per fetchData call on an AsyncTask and passes the response to
 * Extract.extractData. It then delivers the result on the main thread by calling afterServerTrip
 * on the activity held in CommParameters, which must implement ExternalDatabaseControl. The result
 * is kept in a static flag that all Fetch instances share.
 */
package com.ix47.renvonix.ServerData;

import android.os.AsyncTask;
import android.os.Handler;

import com.ix47.renvonix.Interfaces.ExternalDatabaseControl;
import com.ix47.renvonix.Utilities.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Fetch {

    private CommParameters mParams;
    /**
     * Static, so it is shared by every Fetch. The background task sets it and then returns it.
     */
    private static boolean sSuccessful = false;

    public void fetchData(CommParameters zParameters) {
        // The task reads mParams when it runs and again after it finishes, not when it is started,
        // so each call replaces the parameters that any pending task will use.
        mParams = zParameters;

        try {
            String theUrl = mParams.getmUrl();
            // The query string carries the user's password, so only the endpoint is logged
            Log.d("Sending request to Server: ", theUrl == null ? null : theUrl.split("\\?")[0]);

            new ContactServer().execute(mParams.getmUrl());
        } catch (Exception e) {
            Log.d("ERROR", "Error Fetching Data: ", e);
        }
    }

    /**
     * This method will read from the input stream and display data in the command prompt.
     */
    private void readStream(InputStream zInputStream) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(zInputStream));

            String readLine = "";
            while ((readLine = bufferedReader.readLine()) != null) {
                System.out.println(readLine);
            }

        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioEx1) {
                    ioEx1.printStackTrace();
                }
            }
        }
    }

    private class ContactServer extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                // Only spaces are escaped here. Parameter values arrive already URL-encoded by
                // RequestURL.
                String url = params[0].replace(" ", "%20");
                URL urlObject = new URL(url);

                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();

                // getContentLength is -1 when the server does not send a length.
                Log.d("Connection content length: ", urlConnection.getContentLength());
                InputStream inputStream = urlConnection.getInputStream();
                // Any exception, including network, JSON or number-format errors, falls to the
                // catch and becomes false.
                sSuccessful = Extract.extractData(inputStream, mParams);
                inputStream.close();
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                sSuccessful = false;
            }

            return sSuccessful;

        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            // onPostExecute already runs on the main thread. Posting to the main looper runs the
            // callback on a later turn of the message loop.
            Handler handler = new Handler(mParams.getmActivity().getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Success is stored on the parameters before the callback, so afterServerTrip
                    // can read it through issSuccess.
                    mParams.setsSuccess(result);
                    ((ExternalDatabaseControl) mParams.getmActivity()).afterServerTrip(mParams);
                }
            });

        }

    }
}
