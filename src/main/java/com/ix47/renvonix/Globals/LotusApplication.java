/*
 * An Application subclass holding process-wide state: static flags and the last activity, shared
 * constants for server endpoints, preferences and fertility settings, and a static Context set in
 * onCreate. getContext returns null until the framework has run onCreate, so code such as
 * TutorialData that reads resources through it must not run earlier.
 */
package com.ix47.renvonix.Globals;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class LotusApplication extends Application {

    public static AppCompatActivity lastActivity;
    public static boolean CalendarUpdatedFromServer = false;
    public static boolean forceUpdateCalendar = false;

    /**
     * Both endpoint prefixes are resolved once, when the class is initialised, through
     * serverAddress. Setting the system property after that point does not change them.
     */
    public static final String SERVER_ID = serverAddress("https://api.example") + "/renvonix/florist/FloristHandler.ashx?requestType=";
    public static final String SERVER_REQUEST_URL = serverAddress("http://service.example") + "/Handler.ashx?";
    public static final String APP_PREF_NAME = "LotusApp";
    public static final int PERMISSION_REQUEST_WRITE_CALENDAR = 11;

    // Fert Settings
    public static final String ADJUST_CALCULATIONS = "AdjustCalculations";
    public static final int kFertilityDaysStart = 8;
    public static final int kFertilityDaysEnd = 17;
    public static final int kFertileDaysLength = 10;
    public static final int kNextHcgTestOffset = 2;
    public static final int kDefaultMeanLutealPhase = 14;
    public static final int kHCGOffset = 12;
    public static final int kDefaultHistoricalTimeFrame = 13;
    public static final String USER_ID = "userId";
    public static final String USER_PASSWORD = "password";

    /**
     * The system property renvonix.server, when set, takes the place of the scheme and host of
     * the web services and the news feed (e.g. http://127.0.0.1:18080 for a local stand-in).
     */
    public static String serverAddress(String defaultAddress) {
        return System.getProperty("renvonix.server", defaultAddress);
    }

    /**
     * This casts the activity's Application object. It throws ClassCastException if the app runs
     * with a different Application class.
     */
    public static LotusApplication getInstance(AppCompatActivity theActivtity) {
        return (LotusApplication)theActivtity.getApplication();
    }

    /**
     * The application context is cast in the same way, so the same ClassCastException rule
     * applies.
     */
    public static LotusApplication getInstance(Context theContext) {
        return (LotusApplication)theContext.getApplicationContext();
    }

    private static Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();

        // The Context is kept in a static field so that code holding no Context can still reach
        // resources. It stays null until this line runs.
        mContext = this;
    }

    public static Context getContext(){
        return mContext;
    }

}
