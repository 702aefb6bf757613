/*
 * Builds and holds three consecutive months of the calendar (previous, current and next), each as
 * a MonthData with its MonthDayData days. One shared instance comes from get or getReset; its
 * constructor sets the current-date globals, computes a compressed date range, then
 * LoadFromDatabase rebuilds the months, fetching each date's cycle day and inserting a new cycle
 * where no stored cycle covers the date. getEmptyCalendar instead builds an unshared calendar of
 * dummy days with an optional selected day. CalendarBackground runs syncCalendar off the UI thread
 * and then tells the activity to refresh, and adaptCalendarForViewing pads each month with blank
 * days for the grid.
 */
package com.ix47.renvonix.CalendarModels;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.CycleModels.CycleForecastUtils;
import com.ix47.renvonix.CycleModels.CycleGlobals;
import com.ix47.renvonix.Database.Provider;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CalendarDatabase;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Interfaces.LocalDatabaseControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MonthCalendarData {

    private android.app.Activity mActivity;
    /**
     * The shared instance returned by get; getReset replaces it and release clears it.
     */
    private static MonthCalendarData sMonthCalendarData;
    /**
     * Only the activity constructor creates this, and syncCalendar and populateCalendar both use
     * it.
     */
    private CycleDatabase mCycleDatabase;
    /**
     * After loading, holds MONTHS_TO_GENERATE months in order previous, current, next; both load
     * methods replace the list.
     */
    public ArrayList<MonthData> mMonths;
    /**
     * Exclusive upper and lower bounds in YYYYMMDD form passed to getCycleIdsWithDates; how they
     * are derived is traced in the constructor.
     */
    private int mToMax;
    private int mFromMin;
    /**
     * Null until adaptCalendarForViewing is first called.
     */
    public ArrayList<ArrayList<MonthDayData>> mAdaptedMonthDays;
    /**
     * Loops over months and the indexing of CalendarDateState.values() in LoadFromDatabase both
     * assume exactly this count.
     */
    private final int MONTHS_TO_GENERATE = 3;

    /*Builds the calendar from the data stored in the database.*/
    private MonthCalendarData(Activity activity) {

        this.mActivity = activity;
        mCycleDatabase = new CycleDatabase(activity);

        // Three placeholder months are added here, but LoadFromDatabase reassigns mMonths, so
        // these are replaced.
        mMonths = new ArrayList<>(MONTHS_TO_GENERATE);

        Calendar calendar = Calendar.getInstance();
        CalendarGlobals.setCurrentDateDetails(calendar);
        CalendarDataUtils calendarDataUtils = new CalendarDataUtils();

        calendar.add(Calendar.MONTH, -3);
        // Day 32 puts the bound just past any real date of that month; with today in June 2015,
        // the calendar is moved to March and mFromMin becomes 20150332.
        mFromMin = calendarDataUtils.compressDateDetails(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1, 32);
        calendar.add(Calendar.MONTH, 2);
        mMonths.add(new MonthData(calendar, CalendarGlobals.CalendarDateState.Past));
        calendar.add(Calendar.MONTH, 1);
        mMonths.add(new MonthData(calendar, CalendarGlobals.CalendarDateState.Present));
        calendar.add(Calendar.MONTH, 1);
        mMonths.add(new MonthData(calendar, CalendarGlobals.CalendarDateState.Future));
        calendar.add(Calendar.MONTH, 2);
        // Day 0 puts the bound just before any real date of that month; continuing the June 2015
        // example, the calendar has reached September, so mToMax is 20150900 and the range covers
        // April through August.
        mToMax = calendarDataUtils.compressDateDetails(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1, 0);
        calendar.add(Calendar.MONTH, -3);

        CalendarDatabase calendarDatabase = new CalendarDatabase(mActivity);

        // Reads UserData.mCurrentUser and mCurrentUserSettings, so both must be set before this
        // instance is built.
        LoadFromDatabase(mActivity);
    }

    /*Builds a calendar without cycle data, marking the picked day as selected.*/
    private MonthCalendarData(int iPickedMonth, int iPickedDate) {
        mMonths = new ArrayList<>(MONTHS_TO_GENERATE);

        Calendar calendar = Calendar.getInstance();
        CalendarGlobals.setCurrentDateDetails(calendar);
        CalendarDataUtils calendarDataUtils = new CalendarDataUtils();

        calendar.add(Calendar.MONTH, -3);
        mFromMin = calendarDataUtils.compressDateDetails(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1, 32);
        calendar.add(Calendar.MONTH, 2);
        mMonths.add(new MonthData(calendar, CalendarGlobals.CalendarDateState.Past));
        calendar.add(Calendar.MONTH, 1);
        mMonths.add(new MonthData(calendar, CalendarGlobals.CalendarDateState.Past));
        calendar.add(Calendar.MONTH, 1);
        mMonths.add(new MonthData(calendar, CalendarGlobals.CalendarDateState.Past));
        calendar.add(Calendar.MONTH, 2);
        mToMax = calendarDataUtils.compressDateDetails(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1, 0);
        calendar.add(Calendar.MONTH, -3);

        LoadEmptyData(iPickedMonth, iPickedDate);
    }

    /**
     * Builds lazily; once an instance exists, the activity passed here is ignored until release or
     * getReset replaces it.
     */
    public static MonthCalendarData get(Activity activity) {
        if (sMonthCalendarData == null) {
            sMonthCalendarData = new MonthCalendarData(activity);
        }
        return sMonthCalendarData;
    }

    /**
     * Always rebuilds, which reloads every day from the database on the calling thread.
     */
    public static MonthCalendarData getReset(Activity activity) {
        sMonthCalendarData = new MonthCalendarData(activity);
        return sMonthCalendarData;
    }

    /**
     * Drops the shared instance if it holds the given activity, which is being destroyed.
     */
    public static void release(Activity activity) {
        // Compares by reference, so an instance built for a different activity stays in place.
        if (sMonthCalendarData != null && sMonthCalendarData.mActivity == activity) {
            sMonthCalendarData = null;
        }
    }

    /**
     * Returns a new instance that is not stored as the shared one. iPickedMonth is a 0-based index
     * into the three months and iPickedDate a 0-based day; -1 in either means no selection.
     */
    public static MonthCalendarData getEmptyCalendar(int iPickedMonth, int iPickedDate) {
        return new MonthCalendarData(iPickedMonth, iPickedDate);
    }

    /**
     * Rebuilds mMonths from the database. For each date it fetches the stored cycle day; if there
     * is none and no stored cycle contains the date, it inserts a new cycle starting that day,
     * creates that cycle's days, and fetches the day again.
     */
    private void LoadFromDatabase(Context context) {
        //The start date should be the first date in the last month.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.MONTH, -1);
        // startDate is moved forward one day per inner iteration and never reset, so it walks the
        // three months back to back.
        GregorianCalendar startDate = Convert.getBeginningOfMonth(calendar);
        //The calendar data will generate all the months for which the calendar should be generated.
        MonthData monthData;

        mMonths = new ArrayList<>();  //Override the list created in the constructor.

        Queries queries = new Queries(context);

        for (int iMonthNumber = 1; iMonthNumber <= MONTHS_TO_GENERATE; iMonthNumber++) {
            // Month 1 maps to Past, 2 to Present and 3 to Future by enum position.
            CalendarGlobals.CalendarDateState presentCalendarDateState = CalendarGlobals.CalendarDateState.values()[iMonthNumber - 1];
            monthData = new MonthData (startDate, presentCalendarDateState);
            // This is read while startDate sits on day 1 of the month being built, so it gives
            // that month's length.
            int iDaysLimit = startDate.getActualMaximum(Calendar.DATE);
            monthData.CalendarDays = new ArrayList<> ();

            /*add the month's days*/
            for (int iDayNumber = 1; iDayNumber <= iDaysLimit; iDayNumber++) {
                String dayChar = startDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                MonthDayData monthDayData = new MonthDayData(iDayNumber,
                                                        monthData.getMonthValue(),
                                                        monthData.getYearValue(),
                                                        dayChar,
                                                        startDate.get(Calendar.DAY_OF_WEEK),
                                                        presentCalendarDateState);



                //TODO: must be optimized because for every day, a separate query will be made. Instead queries should be made as convenient as possible.
                CycleDayData cycleDayData = queries.getCycleDay(UserData.mCurrentUser.getmAppUserId(), monthDayData.getmYear(), monthDayData.getmMonth(), monthDayData.getmDate());


                //If no cycle day is stored for this date
                if (cycleDayData == null) {
                    //Check if there is a cycle containing this date (because we will not add a new cycle for a day that already belongs to a cycle that is stored in the database.
                    CycleData cycleToCheck = queries.getCycleContainingDate(UserData.mCurrentUser.getmAppUserId(), monthDayData.getmYear(), monthDayData.getmMonth(), monthDayData.getmDate());
                    // Once a cycle has been inserted and its days created, later dates it covers
                    // are found by getCycleDay and skip this branch.
                    if (cycleToCheck == null) {
                        //insert new cycle
                        int startingDate = Convert.getIntDate(monthDayData.getmYear(), monthDayData.getmMonth(), monthDayData.getmDate());
                        GregorianCalendar endingDate = new GregorianCalendar(monthDayData.getmYear(), monthDayData.getmMonth(), monthDayData.getmDate());
                        endingDate.add(Calendar.DATE, UserData.mCurrentUserSettings.getmAverageCycleLength());
                        int iEndingDate = Convert.getIntDate(endingDate.get(Calendar.YEAR), endingDate.get(Calendar.MONTH), endingDate.get(Calendar.DATE));
                        cycleToCheck = new CycleData(UserData.mCurrentUser.getmAppUserId(),
                                startingDate,
                                iEndingDate,
                                CycleGlobals.CycleType.Normal,
                                UserData.mCurrentUserSettings.getmMCL(),
                                UserData.mCurrentUserSettings.getmMLP(),
                                UserData.mCurrentUserSettings.getmMLOD(),
                                UserData.mCurrentUserSettings.getmMLOD());
                        //add cycle
                        Log.d("insert newly generated cycle into database.");
                        // On any failure the exception is logged, setmCycleId is skipped, and day
                        // creation below still runs.
                        try {
                            Uri uri = context.getContentResolver().insert(Provider.CYCLE.getUri(), cycleToCheck.getContentValues());
                            // The new row id is taken from the last path segment of the URI that
                            // the content resolver returns.
                            int iCycleId = (int) ContentUris.parseId(uri);
                            cycleToCheck.setmCycleId(iCycleId);
                        } catch(Exception e) {
                            Log.d("Could not write to database.", e);
                        }

                        cycleToCheck.createDaysForCycleWithSettings(context, UserData.mCurrentUserSettings);
                    }
                    // Fetches again so the day created for this date can be attached; the result
                    // may still be null if nothing was stored.
                    cycleDayData = queries.getCycleDay(UserData.mCurrentUser.getmAppUserId(), monthDayData.getmYear(), monthDayData.getmMonth(), monthDayData.getmDate());
                }

                monthDayData.setmCycleDay(cycleDayData);
                monthData.CalendarDays.add(monthDayData);
                // Stepping past the month's last day lands on day 1 of the next month, which the
                // next outer iteration starts from.
                startDate.add(Calendar.DATE, 1);
            }
            CalendarDataUtils calendarUtils = new CalendarDataUtils ();
            // Uses the weekday of day 1 to find how many blank cells come before it in a
            // Monday-first grid.
            monthData.setWeekDisplacement(calendarUtils.calcWeekDisplacement(monthData.CalendarDays.get(0).getDayInWeek()));

            mMonths.add(monthData);
        }


    }

    /**
     * Same month walk as LoadFromDatabase but with no database access: every day is Past, in dummy
     * mode, with fertility and pregnancy states set to 0 and no cycle day attached.
     */
    private void LoadEmptyData(int iPickedMonth, int iPickedDate) {
        //The start date should be the first date in the last month.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.MONTH, -1);
        GregorianCalendar startDate = Convert.getBeginningOfMonth(calendar);
        //The calendar data will generate all the months for which the calendar should be generated.
        MonthData monthData;

        mMonths = new ArrayList<>();  //Override the list created in the constructor.
        for (int iMonthNumber = 1; iMonthNumber <= MONTHS_TO_GENERATE; iMonthNumber++) {
            monthData = new MonthData (startDate, CalendarGlobals.CalendarDateState.Past);
            int iDaysLimit = startDate.getActualMaximum(Calendar.DATE);
            monthData.CalendarDays = new ArrayList<>();

            /*add the month's days*/
            for (int iDayNumber = 1; iDayNumber <= iDaysLimit; iDayNumber++) {
                String dayChar = startDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                MonthDayData monthDayData = new MonthDayData(iDayNumber, monthData.getMonthValue(), monthData.getYearValue(), dayChar, startDate.get(Calendar.DAY_OF_WEEK), CalendarGlobals.CalendarDateState.Past);
                monthDayData.setDummyMode(true);
                monthDayData.setmFertilityDayState(0);
                monthDayData.setmPregnancyDayState(0);
                // For example iPickedMonth 1 and iPickedDate 4 select day 5 of the second
                // (current) month.
                if (iPickedMonth != -1 && iPickedDate != -1) {
                    if (iMonthNumber == iPickedMonth + 1) { //because iMonthNumber starts at 1, and the picked month is 0-based
                        if (iDayNumber == iPickedDate + 1) {
                            monthDayData.setsSelected(true);
                        }
                    }
                }
                monthData.CalendarDays.add(monthDayData);
                startDate.add(Calendar.DATE, 1);
            }
            CalendarDataUtils calendarUtils = new CalendarDataUtils ();
            monthData.setWeekDisplacement(calendarUtils.calcWeekDisplacement(monthData.CalendarDays.get(0).getDayInWeek()));

            mMonths.add(monthData);
        }


    }

    /**
     * Runs on the background thread of CalendarBackground. It first copies stored day ids into the
     * days; if any month's last day still has id 0, it hands the days to CycleForecastUtils with
     * the user's last cycle id and copies the ids again.
     */
    private void syncCalendar() {
        populateCalendar(); //populate the calendar only.
        boolean bDatesStored = true;

        // Stops at the first month whose last day has no stored id; checking only last days
        // assumes a month with a stored last day is complete.
        for (int i = 0; (bDatesStored != false) && (i != MONTHS_TO_GENERATE); i++) {
            ArrayList <MonthDayData> calendarDays = this.mMonths.get(i).getCalendarDays();
            MonthDayData lastDay = calendarDays.get(calendarDays.size() - 1);
            // A day id of 0 is taken to mean the day is not stored.
            if (lastDay.getmCycleDay().getmDayId() == 0) bDatesStored = false;
        }
        if (bDatesStored == false) {
            //Forecast the missing days from the last stored cycle.
            int iLastCycleId = mCycleDatabase.getLastCycleId(UserData.mCurrentUser.getmAppUserId());
            if (iLastCycleId != 0) {
                CycleForecastUtils cycleForecastUtils = new CycleForecastUtils(mActivity);
                // These new outer lists hold the same MonthDayData objects as mMonths, so changes
                // the forecast makes to those objects show in mMonths.
                ArrayList<ArrayList<MonthDayData>> calendar = new ArrayList<>(MONTHS_TO_GENERATE);
                for (int i = 0; i < MONTHS_TO_GENERATE; i++) {
                    calendar.add(new ArrayList<MonthDayData>());
                    calendar.get(i).addAll(mMonths.get(i).getCalendarDays());
                }
                cycleForecastUtils.runForecastForOldUser(calendar, iLastCycleId);
                populateCalendar();
            } else {
                // onPostExecute reads this flag to skip confirmCycle when the user has no stored
                // cycle.
                UserData.mCurrentUser.setsNoCycles(true);
            }
        }


    }

    public void populateCalendar() {
        // Note the argument order: upper bound first, then lower bound.
        ArrayList<Integer> iCycleIds = mCycleDatabase.getCycleIdsWithDates(UserData.mCurrentUser.getmAppUserId(), mToMax, mFromMin);

        for (int i = 0; i < iCycleIds.size(); i++) { //iterate cycles

            int iCycleId = iCycleIds.get(i);
            ArrayList<CycleDayData> cycleDayDatas = mCycleDatabase.getCycleDays(iCycleId);
            for (int j = 0; j < cycleDayDatas.size(); j++) { //iterate cycle days

                CycleDayData temp = cycleDayDatas.get(j);
                for (int k = 0; k < (mMonths.size()); k++) { //iterate months
                    //if iMonth = temp.iMonth
                    MonthData monthData = mMonths.get(k);
                    // Days are matched on month and date only; the three months are consecutive,
                    // so their month values never repeat.
                    if (monthData.getMonthValue() == temp.getmCalendarMonth()) {
                        ArrayList<MonthDayData> monthDayDatas = monthData.getCalendarDays();
                        for (int l = 0; l < monthDayDatas.size(); l++) {

                            MonthDayData monthDayData = monthDayDatas.get(l);
                            if (monthDayData.getmDate() == temp.getmCalendarDate()) {//if iDate == iDate
                                // Writes into the CycleDayData already attached to the day, so
                                // every matched day must already have one.
                                monthDayData.getmCycleDay().setmDayId(temp.getmDayId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prepends weekDisplacement blank days so that day 1 falls under its weekday column; for
     * example, a month starting on Wednesday gets two blanks. Each call builds mAdaptedMonthDays
     * anew.
     */
    public void adaptCalendarForViewing() {
        mAdaptedMonthDays = new ArrayList<>(MONTHS_TO_GENERATE);
        for (int i = 0; i < MONTHS_TO_GENERATE; i++) {
            mAdaptedMonthDays.add(new ArrayList<MonthDayData>());
        }
        for (int i = 0; i < MONTHS_TO_GENERATE; i++) {
            MonthData monthData = mMonths.get(i);
            for (int j = 0; j < monthData.getWeekDisplacement(); j++) {
                mAdaptedMonthDays.get(i).add(new MonthDayData());
            }
            // The padded lists share their MonthDayData objects with mMonths rather than holding
            // copies.
            mAdaptedMonthDays.get(i).addAll(mMonths.get(i).getCalendarDays());
        }
    }

    /**
     * An inner class, so it works on the outer instance's months; mActivity must implement
     * LocalDatabaseControl, or the cast in the constructor throws ClassCastException.
     */
    public class CalendarBackground extends AsyncTask<Void, Void, String> {
        LocalDatabaseControl mBackgroundListener;


        public CalendarBackground() {
            mBackgroundListener = (LocalDatabaseControl) mActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            mBackgroundListener.showLoadingScreen(R.string.loading_calendar);
        }

        @Override
        protected String doInBackground(Void... voids) {
            //sync calendar
            try {
                // Any exception is printed and the result becomes the empty string; onPostExecute
                // ignores the result, so the screen is refreshed either way.
                syncCalendar();
                return "Populated";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    final LocalDatabaseControl listener = (LocalDatabaseControl) mActivity;
                    listener.hideLoadingScreen();
                    listener.refreshCalendarGrid();
                    // confirmCycle is skipped when syncCalendar found no cycle to forecast from.
                    if (!UserData.mCurrentUser.issNoCycles()) {
                        listener.confirmCycle();
                    }
                }
            });

        }
    }
}
