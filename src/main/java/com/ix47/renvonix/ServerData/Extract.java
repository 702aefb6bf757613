/*
 * Reads the whole server response as text, parses it as one JSON object, and interprets it
 * according to the request type stored in the CommParameters map. The returned boolean is the
 * success value that Fetch passes back to the activity. For a last-changed query, the real answer
 * goes into the map under "LastModified" instead.
 */
package com.ix47.renvonix.ServerData;

import com.ix47.renvonix.Utilities.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Extract all JSON objects and manage return data from server.
 *
 */
public class Extract {

    /**
     * This method takes the response from the server and extracts the data without transforming UI.
     */
    public static boolean extractData(InputStream zInputStream, CommParameters params)
            throws IOException, JSONException {

        BufferedReader input = null;
        boolean success = false;
        // The map must be non-null and hold REQUEST_TYPE, or the lookups below throw
        // NullPointerException. That exception is not caught here, so it reaches Fetch, which
        // treats it as failure.
        Map<String, String> map = params.getmMap();

        try {

            input = new BufferedReader(new InputStreamReader(zInputStream));

            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line breaks, so the lines are joined with no separator. This does not
            // change the meaning of the JSON.
            while ((line = input.readLine()) != null) {
                response.append(line);
            }

            // The cast throws if the top-level value is an array or a plain value rather than an
            // object.
            JSONObject jObj = (JSONObject) new JSONTokener(response.toString()).nextValue();

            if (map.get(RequestURL.REQUEST_TYPE).equals(RequestURL.DOES_USER_EXIST)) {
                // "Results" is read as text and parsed, so "3" gives true and "0" gives false.
                // Non-numeric text throws NumberFormatException.
                int result = Integer.parseInt(jObj.getString("Results"));
                success = result > 0 ? true : false;
                Log.d("ONLINE_SERVER", "Does User Exist " + jObj.getString("Results"));
            } else if (map.get(RequestURL.REQUEST_TYPE).equals(RequestURL.CREATE_NEW_USER)) {
                int result = Integer.parseInt(jObj.getString("Results"));
                if (result == 1) {
                    success = true;
                } else {
                    success = false;
                }
                Log.d("ONLINE_SERVER", "Create New User");
            } else if (map.get(RequestURL.REQUEST_TYPE).equals(RequestURL.UPDATE_USER_DETAILS)) {
                // A "Failure" key takes precedence over "Results".
                if (jObj.has("Failure")) {
                    Log.d("ONLINE_SERVER", "Update User failed because: " + jObj.getString("Failure"));
                    success = false;
                } else if (jObj.has("Results")) {
                    if (Integer.parseInt(jObj.getString("Results")) == 1) {
                        success = true;
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
                Log.d("ONLINE_SERVER", "Update User");
            } else if (map.get(RequestURL.REQUEST_TYPE).equals(RequestURL.LAST_USER_DATA_CHANGED)) {
                // This branch always returns false. Callers read the date from the map, and that
                // entry is null if the JSON shape did not match.
                map.put("LastModified", getLastModifiedResponse(jObj));
                success = false;
            } else if (map.get(RequestURL.REQUEST_TYPE).equals(RequestURL.REQUEST_PASSWORD_RESET_CODE)) {
                int result = Integer.parseInt(jObj.getString("Results"));
                success = result == 1 ? true : false;
                Log.d("ONLINE_SERVER", "Password reset code emailed " + jObj.getString("Results"));
            } else if (map.get(RequestURL.REQUEST_TYPE).equals(RequestURL.UPDATE_PASSWORD)) {
                int result = Integer.parseInt(jObj.getString("Results"));
                success = result == 1 ? true : false;
                Log.d("ONLINE_SERVER", "Password reset code emailed " + jObj.getString("Results"));
            } else {
                // Types with no branch here, such as SUBMIT_USER_DATA, always return false.
                success = false;
            }

        } catch (FileNotFoundException fnfEx) {
            Log.d("ExtractData: No file found - doing nothing for now...");
        } finally {
            if (input != null) {
                input.close();
            }
        }

        return success;
    }

    /**
     * Expects {"Results":[{"UserData":[{"DateStamp":...}]}]} and uses only the first element of
     * each array. Any missing part is logged and null is returned.
     */
    private static String getLastModifiedResponse(JSONObject jObj) {
        String received = null;
        try {
            JSONObject resultsJson = jObj.getJSONArray("Results").getJSONObject(0);
            JSONObject userDataJson = resultsJson.getJSONArray("UserData").getJSONObject(0);

            received = String.valueOf(userDataJson.get("DateStamp"));
        } catch (JSONException jsne) {
            Log.d(jsne);
        }
        return received;
    }

}
