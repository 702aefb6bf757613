/*
 * Builds GET request URLs for the user-account server and hands each one to Fetch. Every public
 * request method fills an insertion-ordered map with the request type first and its parameters
 * after it. concatURL turns that map into the base URL followed by key=value pairs joined with
 * '&', URL-encoding the values, then stores the URL and map in CommParameters and starts the
 * fetch. One RequestURL owns one Fetch and one CommParameters, so Extract reads the map of the
 * latest request to decide how to interpret the response.
 */
package com.ix47.renvonix.ServerData;

import android.app.Activity;

import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.UserModels.AppUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestURL {

    /**
     * These names and values are sent in the query string, and Extract compares against the same
     * request-type values to choose how to read the reply.
     */
    public static final String REQUEST_TYPE = "requestType";
    public static final String DOES_USER_EXIST = "doesuserexist";
    public static final String UPDATE_USER_DETAILS = "updateuserdetails";
    public static final String CREATE_NEW_USER = "createnewuser";
    public static final String SUBMIT_USER_DATA = "submituserdata";
    public static final String LAST_USER_DATA_CHANGED = "lastuserdatachanged";
    public static final String REQUEST_PASSWORD_RESET_CODE = "requestpasswordresetcode";
    public static final String UPDATE_PASSWORD = "updatepassword";

    public static final String EQUALS = "=";
    public static final String AND = "&";
    public static final String USER_ID = "userId";
    public static final String PASSWORD = "password";
    public static final String NEW_PASSWORD = "newPassword";
    public static final String COUNTRY = "country";
    public static final String DATE_OF_BIRTH = "dateOfBirth";
    public static final String FULL_NAME = "fullName";
    public static final String RESET_CODE = "ResetCode";


    /**
     * No separator is added before the request-type pair, so this base string must already end
     * where the first parameter begins.
     */
    private String url = LotusApplication.SERVER_REQUEST_URL;
    private Fetch mFetch;
    private CommParameters mParams;

    public RequestURL(Activity act) {

        mFetch = new Fetch();
        mParams = new CommParameters(act);
    }

    /**
     * Concatenates the data to the URL request string.
     *
     * @param zMap A String Map containing the data in key-value pairs
     */
    private void concatURL(Map<String, String> zMap) {

        // For example, {requestType=doesuserexist, userId=a b, password=x} appends
        // "requestType=doesuserexist&userId=a+b&password=x", because URLEncoder writes a space as
        // '+'.
        StringBuilder tempStringBuilder = new StringBuilder(url);

        for (Map.Entry<String, String> entry : zMap.entrySet()) {
            // This relies on REQUEST_TYPE being the first entry, which the LinkedHashMap's
            // insertion order ensures in every caller. Keys are appended without encoding.
            if (!entry.getKey().equals(REQUEST_TYPE)) {
                tempStringBuilder.append(AND);
            }

            tempStringBuilder.append(entry.getKey());
            tempStringBuilder.append(EQUALS);
            String value = entry.getValue();
            try {
                // A null value appends the literal text "null".
                tempStringBuilder.append(value == null ? null : URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                tempStringBuilder.append(value);
            }
        }

        // The same CommParameters object is reused for every request made by this instance.
        mParams.setmUrl(tempStringBuilder.toString());
        mParams.setmMap(zMap);
        mFetch.fetchData(mParams);

    }

    /**
     * Asks the server whether the user exists.
     */
    public void checkDoesUserExist(String zId, String zPword) {

        // Both credentials travel in the query string.
        Map<String, String> tempMap = new LinkedHashMap<String, String>();
        tempMap.put(REQUEST_TYPE, DOES_USER_EXIST);
        tempMap.put(USER_ID, zId);
        tempMap.put(PASSWORD, zPword);

        concatURL(tempMap);
    }

    /**
     * Append string to change user details.
     */
    public void updateUserDetails(String zId, String zName, String zPword, String zNewPword,
                                  String zCountry, int zDob) {

        Map<String, String> tempMap = new LinkedHashMap<String, String>();
        tempMap.put(REQUEST_TYPE, UPDATE_USER_DETAILS);
        tempMap.put(USER_ID, zId);
        tempMap.put(FULL_NAME, zName);
        tempMap.put(PASSWORD, zPword);
        tempMap.put(NEW_PASSWORD, zNewPword);
        tempMap.put(COUNTRY, zCountry);
        // The date of birth is sent as the decimal text of the int.
        tempMap.put(DATE_OF_BIRTH, Integer.toString(zDob));

        concatURL(tempMap);
    }

    /**
     * Append string to create new user.
     */
    public void createNewUser(String zId, String zName, String zPword, String zCountry, int zDob) {

        Map<String, String> tempMap = new LinkedHashMap<String, String>();
        tempMap.put(REQUEST_TYPE, CREATE_NEW_USER);
        tempMap.put(USER_ID, zId);
        tempMap.put(FULL_NAME, zName);
        tempMap.put(PASSWORD, zPword);
        tempMap.put(COUNTRY, zCountry);
        tempMap.put(DATE_OF_BIRTH, Integer.toString(zDob));

        concatURL(tempMap);
    }

    /**
     * Append string to submit user data
     */
    public void submitUserData(String zId) {
        Map<String, String> tempMap = new LinkedHashMap<String, String>();
        tempMap.put(REQUEST_TYPE, SUBMIT_USER_DATA);
        // Extract has no branch for this request type, so its result is always reported as false.
        tempMap.put(USER_ID, zId);

        concatURL(tempMap);
    }


    /**
     * Will make a call to the server to determine whether
     * if there is any difference the last Modified time
     * between the server and local database.
     */
    public void GetLastUserDataChanged(AppUser user) {

        Map<String, String> tempMap = new LinkedHashMap<String, String>();
        tempMap.put(REQUEST_TYPE, LAST_USER_DATA_CHANGED);
        // The user's email serves as the user id.
        tempMap.put(USER_ID, user.getmEmail());
        tempMap.put(PASSWORD, user.getmPassword());

        concatURL(tempMap);
    }

    /**
     * Will make a call to the server to send a password reset code
     * to the user's email address
     */
    public void requestPasswordResetCode(String userId) {

        Map<String, String> tempMap = new LinkedHashMap<String, String>();
        tempMap.put(REQUEST_TYPE, REQUEST_PASSWORD_RESET_CODE);
        // Extract reports success only when "Results" is 1.
        tempMap.put(USER_ID, userId);

        concatURL(tempMap);
    }

    /**
     * Will make a call to the server to update the
     * AppUser's password.
     */

    public void updateUserPassword(String userId, String resetCode, String newPassword) {

        Map<String, String> tempMap = new LinkedHashMap<String, String>();
        tempMap.put(REQUEST_TYPE, UPDATE_PASSWORD);
        tempMap.put(USER_ID, userId);
        tempMap.put(NEW_PASSWORD, newPassword);
        // The reset code is sent in place of the current password.
        tempMap.put(RESET_CODE, resetCode);

        concatURL(tempMap);
    }

}
