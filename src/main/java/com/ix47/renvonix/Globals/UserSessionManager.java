package com.ix47.renvonix.Globals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ix47.renvonix.ViewControllers.LoginActivity;

import java.util.HashMap;

/**
 * Keeps the login flag, name and email in the APP_PREF_NAME shared preferences.
 */
public class UserSessionManager {

    SharedPreferences pref;

    SharedPreferences.Editor editor;

    Context _context;

    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;

    private static final String IS_USER_LOGIN = "IsUserLoggedIn";

    public static final String KEY_NAME = "name";

    public static final String KEY_EMAIL = "email";


    public UserSessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(LotusApplication.APP_PREF_NAME, PRIVATE_MODE);
        // One editor is reused for every write. Its edits stay pending until commit.
        editor = pref.edit();
    }

    public void createUserLoginSession(String name, String email){

        editor.putBoolean(IS_USER_LOGIN, true);

        editor.putString(KEY_NAME, name);

        editor.putString(KEY_EMAIL, email);

        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Returns true when it started the login screen because no session exists, and false when a
     * user is logged in.
     */
    public boolean checkLogin(){

        Intent i;
        if(!this.isUserLoggedIn()){
            // user is not logged in redirect him to Login Activity
            i = new Intent(_context, LoginActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);
            return true;
        }
        return false;
    }



    /**
     * Both values are null when no session was ever created or after logout.
     */
    public HashMap<String, String> getUserDetails(){

        HashMap<String, String> user = new HashMap<String, String>();

        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // return user
        return user;
    }


    /**
     * Clears every key in the APP_PREF_NAME preferences, not only the session keys, then opens the
     * login screen.
     */
    public void logoutUser(){
        // Clearing all user data from Shared Preferences
        editor.clear();
        editor.commit();
        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public boolean isUserLoggedIn(){
        return pref.getBoolean(IS_USER_LOGIN, false);
    }
}
