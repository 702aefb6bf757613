/*
 * Recalculates a user's cycles in the local database after a calendar day is edited, running the
 * work on an AsyncTask so the UI thread is not blocked. Each public entry point starts a
 * CalculationBackground task with the edited day and a flag saying whether period days changed.
 * The task shows a loading screen, then moves or unmarks period days between consecutively
 * numbered cycles through Queries. It then re-marks each cycle's ovulation day and rewrites cycle
 * rows and the median-based averages held in UserData.mCurrentUserSettings. That settings object
 * is shared static state, changed here and written back to the settings table.
 */
package com.ix47.renvonix.CycleModels;

import Renvonix.CycleCalculations.DailyData;
import Renvonix.CycleCalculations.MyLotus;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ix47.renvonix.Database.CustomDate;
import com.ix47.renvonix.Database.Provider;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Interfaces.LocalDatabaseControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.ArrayUtils;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalculationsThread {

    /**
     * Host activity, used as the Context for queries and toasts and, cast to LocalDatabaseControl,
     * as the receiver of loading and refresh callbacks.
     */
    private Activity mActivity;
    private Queries mQueries;
    /**
     * String resource id shown by the loading screen in onPreExecute; it is read when each task
     * starts, so a change affects only tasks started afterwards.
     */
    private int mLoadingText;
    private CycleDatabase mCycleDatabase;
    /**
     * Same object as mActivity, held under its interface type; the constructor's cast throws
     * ClassCastException if the activity does not implement LocalDatabaseControl.
     */
    private LocalDatabaseControl mCalculationListener;
    /**
     * When true, the post-execute step also asks the host to refresh its day hierarchy, not just
     * the calendar grid.
     */
    private boolean mFragment;

    private CycleDataUtils mCycleDataUtils;
    private CycleForecastUtils mCycleForecastUtils;

    public enum CalculationType {
        RunForecastForUser,
        SetAsPeriodDay,
        SetAsNonPeriodDay,
        UpdateOvulationData
    }

    /**
     * Builds the Queries helper from the activity and defaults the loading text to the
     * recalculating-calendar message.
     */
    public CalculationsThread(Activity activity, boolean isFragment) {
        mActivity = activity;
        mQueries = new Queries(activity);
        mLoadingText = R.string.recalculating_calendar;

        mCalculationListener = (LocalDatabaseControl) mActivity;
        mFragment = isFragment;
    }

    /**
     * Starts a task with the flag true, so the background work treats the edit as a period change
     * and adds or removes period days according to the edited day's own period flag.
     */
    public void reCalculateCycles(CycleDayData cycleDayBeforeEdition, CycleDayData editedCycleDay) {
        new CalculationBackground().execute(editedCycleDay, true);
    }

    /**
     * Starts a task with the flag false: period days are left alone, the day's own cycle is
     * refitted to the settings, and ovulation days and the cycle row are refreshed. A new task is
     * made per call because an AsyncTask instance can run only once.
     */
    public void calculateFertilityChanges(CycleDayData oldCycleDayData) {
        new CalculationBackground().execute(oldCycleDayData, false);
    }

    /**
     * Same as reCalculateCycles, but first resets the loading text so the recalculating-calendar
     * message is shown.
     */
    public void forceReCalculateCycles(CycleDayData editedCycleDay) {
        mLoadingText = R.string.recalculating_calendar;
        new CalculationBackground().execute(editedCycleDay, true);
    }


    /**
     * Refits up to two consecutive cycles starting at the id passed as its only parameter, showing
     * toasts before and after instead of the loading screen.
     */
    private class CalculationFutureBackground extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "Adjusting future cycles...", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        protected String doInBackground(Object... params) {
            Log.d("Starting background calculations for future cycles.");
            // The parameter must be an Integer; ids below 1 mean there is nothing to adjust and
            // end the task at once.
            int newCycleId = (Integer) params[0];

            Log.d("Future cycle needing re-calculation is: ", newCycleId);

            if (newCycleId < 1) {
                return "Done!";
            }

            int cycleIndex = 1;
            long cycleId = newCycleId;
            // Visits cycleId and cycleId + 1 only. For example, an id of 5 adjusts cycles 5 and 6;
            // if cycle 6 is missing, or adjusting cycle 5 throws, the loop stops early.
            while (cycleIndex <= 2) {
                try {
                    CycleData cycleData = mQueries.getCycle(cycleId);
                    if (cycleData != null) {
                        CycleDayData firstDayInCycle = mQueries.getFirstPeriodDayForCycle(cycleId);

                        if (firstDayInCycle != null) {
                            // Aligns the stored start date with the first period day's date, so
                            // the adjustment runs on a cycle object whose start matches its first
                            // period day.
                            if (cycleData.getmStartDate() != firstDayInCycle.getmDate()) {
                                cycleData.setmStartDate(firstDayInCycle.getmDate());
                            }
                        }

                        cycleData.adjustDaysInCycleWithSettings(mActivity, UserData.mCurrentUserSettings, true, false);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    Log.d("Error while re-calculating future cycles in the calendar.", e);
                    break;
                }

                cycleId++;
                cycleIndex++;
            }

            return "Done!";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Refreshes the grid after each run, and the day hierarchy only when mFragment
                    // is set, then reports completion.
                    LocalDatabaseControl listener = (LocalDatabaseControl) mActivity;
                    listener.refreshCalendarGrid();
                    if (mFragment) listener.refreshDayHierarchy();
                    Toast.makeText(mActivity, R.string.finished_adjusting_cycles, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Main recalculation task. It takes two parameters in this order: the edited CycleDayData and
     * a Boolean saying whether its period status changed.
     */
    private class CalculationBackground extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loading screen is up while the
            // database is being changed.
            mCalculationListener.showLoadingScreen(mLoadingText);
        }

        /**
         * Separate from the doInBackground override, so AsyncTask does not call it itself. For a
         * period change that yields a new cycle id, it closes the cycle before it on the day
         * before the new cycle's first period day, aligns the new cycle's start, marks it actual
         * and writes settings. Otherwise it recalculates the edited day's own cycle.
         */
        protected String doInBackgroundOLD(Object... params) {
            Log.d("Starting background calculations.");
            CycleDayData editedCycleDay = (CycleDayData) params[0];
            Log.d("The value of editedCycleDay is: ", editedCycleDay.getContentValues());
            boolean hasPeriodsChanged = (Boolean) params[1];
            Log.d("The value of hasPeriodsChanged ", hasPeriodsChanged);
            try {
                if (hasPeriodsChanged) {
                    int newCycleId = 0;
                    if (editedCycleDay.issPeriodDay()) {
                        Log.d("Adding period day.");
                        newCycleId = additionalPeriod(editedCycleDay);
                    } else {
                        Log.d("Removing period day.");
                        newCycleId = removalOfPeriod(editedCycleDay);
                    }

                    if (newCycleId > 0) {
                        // recalculate the cycle before the new one
                        long cycleId = newCycleId;
                        CycleDayData firstDayInCycle = mQueries.getFirstPeriodDayForCycle(cycleId);
                        recalculateCycle(newCycleId - 1, new CustomDate(com.ix47.renvonix.Utilities.Convert.getDateFromInt(firstDayInCycle.getmDate())));
                        // check if the date of the first day in cycle is the same as the start date
                        CycleData cycleData = mQueries.getCycle(cycleId);
                        if (cycleData.getmStartDate() != firstDayInCycle.getmDate()) {
                            cycleData.setmStartDate(firstDayInCycle.getmDate());
                        }
                        if (!cycleData.issActual()) {
                            cycleData.setsActual(true);

                            // make user settings reflect that a new cycle has been added
                            int timeFrame = UserData.mCurrentUserSettings.getmHistoricalTimeFrame();
                            // The historical time frame grows by one per newly actual cycle but
                            // never past 13; for example 12 becomes 13 and 13 stays 13.
                            if (timeFrame < 13) {
                                timeFrame++;
                                UserData.mCurrentUserSettings.setmHistoricalTimeFrame(timeFrame);
                            }
                        }

                        cycleData.adjustDaysInCycleWithSettings(mActivity, UserData.mCurrentUserSettings, false, true);

                        String[] selection = {String.valueOf(UserData.mCurrentUserSettings.getmUserSettingsId())};
                        mQueries.update(Provider.SETTINGS.getTableName(), UserData.mCurrentUserSettings.getContentValues(), "UserId = ?", selection);

                        // Returns the id after the new cycle as text; every other path returns
                        // "0".
                        return String.valueOf(newCycleId + 1);
                    }
                } else {
                    // reset day stats and recalculate cycle
                    int cycleId = editedCycleDay.getmCycleId();
                    // The next cycle's first period day marks where this cycle should end;
                    // recalculateCycle ends it one day earlier.
                    CycleDayData firstDayInCycle = mQueries.getFirstPeriodDayForCycle(cycleId + 1);
                    recalculateCycle(cycleId, new CustomDate(com.ix47.renvonix.Utilities.Convert.getDateFromInt(firstDayInCycle.getmDate())));

                    CycleData cycleData = mQueries.getCycle(cycleId);
                    cycleData.adjustDaysInCycleWithSettings(mActivity, UserData.mCurrentUserSettings, false, true);
                }
            } catch (Exception ex) {
                Log.d("Error while re-calculating the calendar.", ex);
            }

            return "0";
        }

        @Override
        protected String doInBackground(Object... params) {
            Log.d("Starting background calculations.");
            CycleDayData editedCycleDay = (CycleDayData) params[0];
            Log.d("The value of editedCycleDay is: ", editedCycleDay.getContentValues());
            boolean hasPeriodsChanged = (Boolean) params[1];
            Log.d("The value of hasPeriodsChanged ", hasPeriodsChanged);
            try {

                // Stays 0 unless a period change moved days into another cycle; a positive value
                // names that cycle for the final settings update.
                int newCycleId = 0;
                if (hasPeriodsChanged) {
                    if (editedCycleDay.issPeriodDay()) {
                        Log.d("Adding period day.");
                        newCycleId = additionalPeriod(editedCycleDay);
                    } else {
                        Log.d("Removing period day.");
                        newCycleId = removalOfPeriod(editedCycleDay);
                    }
                } else {
                    // Without a period change, only the edited day's cycle is refitted to the
                    // current settings.
                    CycleData cycleData = mQueries.getCycle(editedCycleDay.getmCycleId());
                    cycleData.adjustDaysInCycleWithSettings(mActivity, UserData.mCurrentUserSettings, false, true);
                }

                // make sure each cycle has exactly one ovulation day and that it is the right one
                ArrayList<CycleData> cycles = mQueries.getCycles(UserData.mCurrentUser.getmAppUserId(), UserData.mCurrentUserSettings.getmHistoricalTimeFrame());
                CycleData cycleData;
                // Walks the cycles within the historical time frame from the last list entry to
                // the first; each pass reads and writes only its own cycle's days, so the order
                // does not change the results.
                for (int i = cycles.size() - 1; i >= 0; i--) {
                    cycleData = cycles.get(i);
                    // fix any incorrect mlod's
                    ArrayList<CycleDayData> daysThisCycle = mQueries.getCycleDays(cycleData.getmCycleId());
                    // A new MyLotus for each cycle, fed that cycle's days in order starting at day
                    // number 1.
                    MyLotus myLotus = new MyLotus();
                    // Starts from the settings' MLOD as a zero-based index and is replaced
                    // whenever MyLotus reports a positive MLOD, so the last positive value seen
                    // wins. For example, with a setting of 15 the index starts at 14; if MyLotus
                    // later reports 12 it becomes 11, the twelfth day.
                    int cmlod = UserData.mCurrentUserSettings.getmMLOD() - 1;
                    int dayNumberInCycle = 0;
                    for (CycleDayData day : daysThisCycle) {
                        // Highest test result of each kind for the day, queried with kinds 1 and 2
                        // and passed to DailyData in that order.
                        float lhTestResult = mQueries.getHighestTestForDay(day.getmDayId(), 1);
                        float hcgTestResult = mQueries.getHighestTestForDay(day.getmDayId(), 2);
                        dayNumberInCycle++;
                        DailyData dayData = new DailyData(Convert.getDateFromInt(day.getmDate()), dayNumberInCycle, day.issPeriodDay(), lhTestResult, hcgTestResult);
                        myLotus.Process(dayData);
                        if (myLotus.getMLOD() > 0) cmlod = myLotus.getMLOD() - 1;
                        if (myLotus.getNextTestType() == 2) myLotus.getNextDate();
                    }

                    // get cycle's ovulation day
                    CycleDayData ovulationDay = mQueries.getOvulationDayInCycle(cycleData.getmCycleId());
                    // cmlod is a zero-based index into this cycle's days. For example, an MLOD of
                    // 14 gives index 13, the fourteenth day. A cycle too short for it is left as it
                    // is, and the remaining cycles and the updateCycleSettings calls below still run.
                    if (cmlod >= daysThisCycle.size()) continue;
                    CycleDayData correctOvulationDay = daysThisCycle.get(cmlod);

                    // fix possible ovulation date descrepancy; a cycle whose days were just
                    // moved may have no ovulation day left, and then gets the right one
                    if (ovulationDay == null || ovulationDay.getmDayId() != correctOvulationDay.getmDayId()) {
                        if (ovulationDay != null) {
                            ovulationDay.setsOvulationDay(false);
                            updateCycleDay(ovulationDay);
                        }
                        correctOvulationDay.setsOvulationDay(true);
                        updateCycleDay(correctOvulationDay);
                    }

                    // TODO: fix possible LDH test descrepancies as well
                }



                // after that's taken care of, update any cycles affected by changes
                if (newCycleId > 0) {
                    updateCycleSettings(editedCycleDay.getmCycleId(), false);
                    updateCycleSettings(newCycleId, true);
                } else {
                    updateCycleSettings(editedCycleDay.getmCycleId(), true);
                }
            } catch (Exception ex) {
                Log.d("Error while re-calculating the calendar.", ex);
            }

            return "0";
        }

        /**
         * Handles a day newly marked as period and returns the id of a cycle that gained days, or
         * 0 when the current period was only extended. Cycle ids are taken as consecutive, so the
         * next cycle is the edited day's cycle id plus one.
         */
        private int additionalPeriod(CycleDayData editedCycleDay) {
            // check next cycle's start date; if within 10 days, move the days in between to the next cycle
            int newCycleId = 0;
            int nextCycleId = editedCycleDay.getmCycleId() + 1;
            CycleDayData nextSPeriodDay = mQueries.getFirstPeriodDayForCycle(nextCycleId);

            CustomDate currentDate = new CustomDate(com.ix47.renvonix.Utilities.Convert.getDateFromInt(editedCycleDay.getmDate()));
            // With no next period day, daysBetween stays 99 and the more-than-10-days branch is
            // taken.
            int daysBetween = 99;
            if (nextSPeriodDay != null) {
                CustomDate nextSDate = new CustomDate(com.ix47.renvonix.Utilities.Convert.getDateFromInt(nextSPeriodDay.getmDate()));
                daysBetween = CustomDate.daysBetweenDates(currentDate, nextSDate);
            }

            // Example: an edited day 20 days before the next period and 3 days after the current
            // period's last day gives 3 < 20, so the days between are marked as period in the
            // current cycle. An edited day six days before the next period skips this branch and
            // moves the days to the next cycle.
            if (daysBetween > 10) {
                // next period is more than 10 days away; extend the current period if the edited day is closer to it
                CycleDayData currLPeriodDay = mQueries.getLastPeriodDayForCycle(editedCycleDay.getmCycleId());
                int daysBetweenCurrentAndNext = CustomDate.daysBetweenDates(new CustomDate(com.ix47.renvonix.Utilities.Convert.getDateFromInt(currLPeriodDay.getmDate())), currentDate);
                if (daysBetweenCurrentAndNext < daysBetween) {
                    // mark the range between both days, in whichever order they fall
                    if (currLPeriodDay.getmDayId() > editedCycleDay.getmDayId())
                        mQueries.markDaysForPeriods(editedCycleDay.getmDayId(), currLPeriodDay.getmDayId(), true);
                    else {
                        mQueries.markDaysForPeriods(currLPeriodDay.getmDayId(), editedCycleDay.getmDayId(), true);
                    }
                } else {
                    // recalculate cycles since this one became modified
                    newCycleId = nextCycleId;
                    // Moves the days from the edited day through the next cycle's first period day
                    // into the next cycle and makes them all period days, so that cycle starts
                    // earlier.
                    moveDaysToCycle(nextCycleId, editedCycleDay.getmDayId(), nextSPeriodDay.getmDayId());
                }
            } else {
                // recalculate cycles since this one became modified
                newCycleId = nextCycleId;
                moveDaysToCycle(nextCycleId, editedCycleDay.getmDayId(), nextSPeriodDay.getmDayId());
            }

            if (newCycleId > 0) {
                // note the new actual cycle length
                CycleData nextCycleData = mQueries.getCycle(nextCycleId);
                // The next cycle now starts on the edited day.
                nextCycleData.setmStartDate(editedCycleDay.getmDate());
                CycleDayData newCycleLastPeriodDay = mQueries.getCycleDay(UserData.mCurrentUserSettings.getmAppUserId(), nextCycleData.getmEndDate());
                int[] array = Convert.getIntDateArrayFromInt(nextCycleData.getmEndDate());
                CustomDate endDate = new CustomDate(array);
                // Counts back from the next cycle's end date: with daysBetween 6 the date moves
                // back 5 days, so if the end date is the 30th, days 25 through 30 go to cycle
                // nextCycleId + 1 as period days.
                endDate.addDays((daysBetween - 1) * -1);
                CycleDayData newCycleFirstPeriodDay = mQueries.getCycleDay(UserData.mCurrentUserSettings.getmAppUserId(), endDate.getDateAsInt());

                // move all the periodDays to the new cycles
                mQueries.changeDaysCycleTo(nextCycleId + 1, newCycleFirstPeriodDay.getmDayId(), newCycleLastPeriodDay.getmDayId());
                mQueries.markDaysForPeriods(newCycleFirstPeriodDay.getmDayId(), newCycleLastPeriodDay.getmDayId(), true);

                // Period and cycle lengths are recounted from the day rows after the moves, so the
                // stored values reflect them before the cycle is refitted.
                nextCycleData.setmPeriodsLength(mQueries.getCountOfPeriodsInCycle(nextCycleId));
                nextCycleData.setmCL(mQueries.getCountOfDaysInCycle(nextCycleId));
                // adjust the days in the new cycles to the current user settings
                nextCycleData.adjustDaysInCycleWithSettings(mActivity, UserData.mCurrentUserSettings, false, true);
                // Closes the cycle before the next cycle on the day before its new start.
                adjustPreviousCycle(nextCycleData);
            }

            return newCycleId;
        }

        /**
         * Handles a day unmarked as period and returns the edited cycle's id only when the removed
         * day was that cycle's first period day and was handed to the previous cycle; otherwise
         * returns 0.
         */
        private int removalOfPeriod(CycleDayData editedCycleDay) {
            int newCycleId = 0;
            CycleDayData lastPeriodDay = mQueries.getLastPeriodDayForCycle(editedCycleDay.getmCycleId());
            CycleData editedCycle = mQueries.getCycle(editedCycleDay.getmCycleId());

            // Three cases: the last period day loses only its own mark; the first period day is
            // unmarked and moved to the previous cycle; any other period day unmarks everything
            // from it to the last period day. For example, with period days 1 to 5, removing day 3
            // unmarks days 3, 4 and 5.
            if (editedCycleDay.getmDate() == lastPeriodDay.getmDate()) {
                mQueries.markDaysForPeriods(editedCycleDay.getmDayId(), editedCycleDay.getmDayId(), false);
            } else {
                CycleDayData firstPeriodDay = mQueries.getFirstPeriodDayForCycle(editedCycleDay.getmCycleId());

                if (editedCycleDay.getmDate() == firstPeriodDay.getmDate()) {
                    mQueries.markDaysForPeriods(editedCycleDay.getmDayId(), editedCycleDay.getmDayId(), false);
                    // move day and recalculate cycle affected
                    mQueries.changeDaysCycleTo(editedCycleDay.getmCycleId() - 1, editedCycleDay.getmDayId(), editedCycleDay.getmDayId());
                    firstPeriodDay = mQueries.getFirstPeriodDayForCycle(editedCycleDay.getmCycleId());
                    editedCycle.setmStartDate(firstPeriodDay.getmDate());
                    // One day shorter now; the adjust below walks this many days.
                    editedCycle.setmCL(mQueries.getCountOfDaysInCycle(editedCycleDay.getmCycleId()));
                    newCycleId = editedCycleDay.getmCycleId();
                } else {
                    mQueries.markDaysForPeriods(editedCycleDay.getmDayId(), lastPeriodDay.getmDayId(), false);
                }
            }

            // Recounted in all three cases, so the stored period length matches the day rows
            // before the refit.
            editedCycle.setmPeriodsLength(mQueries.getCountOfPeriodsInCycle(editedCycleDay.getmCycleId()));
            editedCycle.adjustDaysInCycleWithSettings(mActivity, UserData.mCurrentUserSettings, false, true);

            // Only in the first-day case: the edited cycle is marked actual, and the previous
            // cycle now ends on the moved day with its length recounted to include it.
            if (newCycleId > 0) {
                // recalculate cycles affected by new cycle part
                CycleData previousCycleData = mQueries.getCycle(newCycleId - 1);
                if (previousCycleData != null) {
                    if (!editedCycle.issActual()) {
                        editedCycle.setsActual(true);

                        // make user settings reflect that a new cycle has been added
                        int timeFrame = UserData.mCurrentUserSettings.getmHistoricalTimeFrame();
                        if (timeFrame < 13) {
                            timeFrame++;
                            UserData.mCurrentUserSettings.setmHistoricalTimeFrame(timeFrame);
                        }
                    }


                    previousCycleData.setmEndDate(editedCycleDay.getmDate());
                    previousCycleData.setmCL(mQueries.getCountOfDaysInCycle(previousCycleData.getmCycleId()));
                    previousCycleData.adjustDaysInCycleWithSettings(mActivity, UserData.mCurrentUserSettings, false, true);
                }
            }

            return newCycleId;
        }

        /**
         * Reassigns the day id range to the cycle first, then marks the same range as period days;
         * callers pass the edited day id and a later period day id.
         */
        private void moveDaysToCycle(int newCycleId, int firstPeriodDayId, int lastPeriodDayId) {
            mQueries.changeDaysCycleTo(newCycleId, firstPeriodDayId, lastPeriodDayId);
            mQueries.markDaysForPeriods(firstPeriodDayId, lastPeriodDayId, true);
        }

        /**
         * Ends the cycle before currentCycle on the day before currentCycle's start date, marks
         * currentCycle actual and refits the earlier cycle. Does nothing when there is no earlier
         * cycle.
         */
        private void adjustPreviousCycle(CycleData currentCycle) {
            CycleData previousCycle = mQueries.getCycle(currentCycle.getmCycleId() - 1);
            if (previousCycle != null) {
                int[] newJustifiedDate = com.ix47.renvonix.Utilities.Convert.getIntDateArrayFromInt(currentCycle.getmStartDate());
                // GregorianCalendar months are zero-based, hence the minus one; adding -1 day
                // rolls across month and year ends, so a start of 1 March gives 28 or 29 February.
                GregorianCalendar gc = new GregorianCalendar(newJustifiedDate[0], newJustifiedDate[1] - 1, newJustifiedDate[2]);
                gc.add(Calendar.DATE, -1);
                int newJustifiedDateInt = Convert.getIntFromDate(gc.getTime());
                if (!currentCycle.issActual()) {
                    currentCycle.setsActual(true);

                    // make user settings reflect that a new cycle has been added
                    int timeFrame = UserData.mCurrentUserSettings.getmHistoricalTimeFrame();
                    if (timeFrame < 13) {
                        timeFrame++;
                        UserData.mCurrentUserSettings.setmHistoricalTimeFrame(timeFrame);
                    }
                }

                previousCycle.setmEndDate(newJustifiedDateInt);

                previousCycle.setmCL(mQueries.getCountOfDaysInCycle(previousCycle.getmCycleId()));
                previousCycle.adjustDaysInCycleWithSettings(mActivity, UserData.mCurrentUserSettings, false, true);
            }
        }

        /**
         * Recounts a cycle's lengths from its day rows and writes the cycle row. With
         * recalculateAverages it also recomputes median-based user averages over the historical
         * time frame and writes the settings row. A missing cycle is skipped.
         */
        private void updateCycleSettings(int cycleId, boolean recalculateAverages) {
            CycleData cycleData = mQueries.getCycle(cycleId);
            if (cycleData == null) return;

            // make user settings reflect that a new cycle has been added, the check is in case
            // the next cycle hasn't been updated
            if (!cycleData.issActual()) {
                cycleData.setsActual(true);
                int timeFrame = UserData.mCurrentUserSettings.getmHistoricalTimeFrame();
                // Same cap as elsewhere: the time frame grows by one per newly actual cycle, up to
                // 13.
                if (timeFrame < 13) {
                    timeFrame++;
                    UserData.mCurrentUserSettings.setmHistoricalTimeFrame(timeFrame);
                }
            }

            cycleData.setmCL(mQueries.getCountOfDaysInCycle(cycleId));
            // The luteal phase is the days after the cycle's ovulation day: a 28-day cycle with
            // CMLOD 14 gets 14. CMLOD is read as stored and not recomputed here.
            cycleData.setmLP(cycleData.getmCL() - cycleData.getmCMLOD());
            cycleData.setmPeriodsLength(mQueries.getCountOfPeriodsInCycle(cycleId));

            // update the cycle data and user settings in DB
            String[] mSelectionArgs = {String.valueOf(cycleData.getmCycleId())};
            mQueries.update(Provider.CYCLE.getTableName(), cycleData.getContentValues(), "Id = ?", mSelectionArgs);

            if (recalculateAverages) {
                ArrayList<Integer> cycleLengths = mQueries.getCycleLengthsFromPreviousCycles(UserData.mCurrentUser.getmAppUserId(), UserData.mCurrentUserSettings.getmHistoricalTimeFrame());
                int averageCycleLength;
                // The median of past lengths becomes both MCL and the average; with no past cycles
                // the existing MCL is used as the average. The cast to int drops any fractional
                // part of the median.
                if (cycleLengths.size() > 0) {
                    averageCycleLength = (int) ArrayUtils.median(cycleLengths.toArray(new Integer[cycleLengths.size()]));
                    UserData.mCurrentUserSettings.setmMCL(averageCycleLength);
                } else averageCycleLength = UserData.mCurrentUserSettings.getmMCL();

                UserData.mCurrentUserSettings.setmAverageCycleLength(averageCycleLength);

                ArrayList<Integer> lutealPhaseLength = mQueries.getLutealPhaseLengthsFromPreviousCycles(UserData.mCurrentUser.getmAppUserId(), UserData.mCurrentUserSettings.getmHistoricalTimeFrame());
                if (lutealPhaseLength.size() > 0) {
                    int averageLutealPhaseLength = (int) ArrayUtils.median(lutealPhaseLength.toArray(new Integer[lutealPhaseLength.size()]));
                    // Clamped to 9..20: a median of 7 becomes 9 and a median of 23 becomes 20.
                    if (averageLutealPhaseLength < 9) averageLutealPhaseLength = 9;
                    if (averageLutealPhaseLength > 20) averageLutealPhaseLength = 20;
                    UserData.mCurrentUserSettings.setmMLP(averageLutealPhaseLength);
                } else {
                    UserData.mCurrentUserSettings.getmMLP();
                }

                ArrayList<Integer> periodLength = mQueries.getPeriodLengthsFromPreviousCycles(UserData.mCurrentUser.getmAppUserId(), UserData.mCurrentUserSettings.getmHistoricalTimeFrame());
                if (periodLength.size() > 0) {
                    int averagePeriodLength = (int) ArrayUtils.median(periodLength.toArray(new Integer[periodLength.size()]));
                    UserData.mCurrentUserSettings.setmAveragePeriodLength(averagePeriodLength);
                }

                ArrayList<Integer> lutealList = mQueries.getLutealPhaseLengthsFromPreviousCycles(UserData.mCurrentUser.getmAppUserId(), UserData.mCurrentUserSettings.getmHistoricalTimeFrame());
                // Held within 9..20 as above; with no lengths MLP stays.
                if (lutealList.size() > 0) {
                    int averageLuteal = (int) ArrayUtils.median(lutealList.toArray(new Integer[lutealList.size()]));
                    UserData.mCurrentUserSettings.setmMLP(Math.max(9, Math.min(20, averageLuteal)));
                }

                // update user settings
                String[] selection = {String.valueOf(UserData.mCurrentUserSettings.getmAppUserId())};
                // Settings are written by app user id after all medians are set, so one update
                // stores them together.
                mQueries.update(Provider.SETTINGS.getTableName(), UserData.mCurrentUserSettings.getContentValues(), "UserId = ?", selection);
            }
        }

        /**
         * Rebuilds one cycle: optional end date, length, medians of past cycles, and the ovulation
         * day from positive tests or from the luteal median; it then writes the cycle and settings
         * rows. A missing cycle is skipped.
         */
        private void recalculateCycle(int cycleId, CustomDate newJustifiedDate) {
            CycleData cycleData = mQueries.getCycle(cycleId);
            if (cycleData == null) return;

            // make user settings reflect that a new cycle has been added, the check is in case
            // the next cycle hasn't been updated
            if (!cycleData.issActual()) {
                cycleData.setsActual(true);
                int timeFrame = UserData.mCurrentUserSettings.getmHistoricalTimeFrame();
                if (timeFrame < 13) {
                    timeFrame++;
                    UserData.mCurrentUserSettings.setmHistoricalTimeFrame(timeFrame);
                }
            }

            // With a date given, the cycle ends the day before it, since that date starts the next
            // cycle; null leaves the stored end date.
            if (newJustifiedDate != null) {
                CustomDate cp = newJustifiedDate.copy();
                cp.decrementDay();
                cycleData.setmEndDate(cp.getDateAsInt());
            }

            // Length is counted after the end date is set, from the day rows assigned to this
            // cycle.
            cycleData.setmCL(mQueries.getCountOfDaysInCycle(cycleId));

            ArrayList<Integer> cycleLengths = mQueries.getCycleLengthsFromPreviousCycles(UserData.mCurrentUser.getmAppUserId(), UserData.mCurrentUserSettings.getmHistoricalTimeFrame());
            int averageCycleLength;
            if (cycleLengths.size() > 0) {
                averageCycleLength = (int) ArrayUtils.median(cycleLengths.toArray(new Integer[cycleLengths.size()]));
                UserData.mCurrentUserSettings.setmMCL(averageCycleLength);
            } else averageCycleLength = UserData.mCurrentUserSettings.getmMCL();

            UserData.mCurrentUserSettings.setmAverageCycleLength(averageCycleLength);

            ArrayList<Integer> lutealPhaseLength = mQueries.getLutealPhaseLengthsFromPreviousCycles(UserData.mCurrentUser.getmAppUserId(), UserData.mCurrentUserSettings.getmHistoricalTimeFrame());
            int averageLutealPhaseLength;
            if (lutealPhaseLength.size() > 0) {
                averageLutealPhaseLength = (int) ArrayUtils.median(lutealPhaseLength.toArray(new Integer[lutealPhaseLength.size()]));
                if (averageLutealPhaseLength < 9) averageLutealPhaseLength = 9;
                if (averageLutealPhaseLength > 20) averageLutealPhaseLength = 20;
                UserData.mCurrentUserSettings.setmMLP(averageLutealPhaseLength);
            } else {
                averageLutealPhaseLength = UserData.mCurrentUserSettings.getmMLP();
            }

            ArrayList<Integer> cmlodList = mQueries.getPositiveFertilityTestDayIdsForCycle(cycleId);
            boolean validLDH;
            // Day numbers are one-based positions in the cycle's day id list. Example: with a
            // luteal median of 14 and positive tests on days 12 and 15, the differences are 2 and
            // 1, so day 15 is chosen; ties keep the earlier entry because the test is strictly
            // less-than.
            if (cmlodList.size() > 0) {
                ArrayList<Integer> cycleDayIds = mQueries.getDayIdsForCycle(cycleId);
                int offset = 99;
                int mlod = 0;
                // pick the positive test day closest to the luteal phase length
                for (Integer dayId : cmlodList) {
                    int dayNumber = cycleDayIds.indexOf(dayId) + 1;
                    int difference = Math.abs(averageLutealPhaseLength - dayNumber);
                    if (difference < offset) {
                        mlod = dayNumber;
                        offset = difference;
                    }
                }

                cycleData.setmCMLOD(mlod);
                validLDH = true;
            } else {
                // Without positive tests the ovulation day is counted back from the end: a 29-day
                // cycle with a luteal median of 14 gives day 15.
                cycleData.setmCMLOD(cycleData.getmCL() - averageLutealPhaseLength);
                validLDH = false;
            }

            cycleData.setmLP(cycleData.getmCL() - cycleData.getmCMLOD());

            ArrayList<Integer> periodLength = mQueries.getPeriodLengthsFromPreviousCycles(UserData.mCurrentUser.getmAppUserId(), UserData.mCurrentUserSettings.getmHistoricalTimeFrame());
            if (periodLength.size() > 0) {
                int averagePeriodLength = (int) ArrayUtils.median(periodLength.toArray(new Integer[periodLength.size()]));
                UserData.mCurrentUserSettings.setmAveragePeriodLength(averagePeriodLength);
            }

            ArrayList<Integer> lutealList = mQueries.getLutealPhaseLengthsFromPreviousCycles(UserData.mCurrentUser.getmAppUserId(), UserData.mCurrentUserSettings.getmHistoricalTimeFrame());
            // Held within 9..20 as above; with no lengths the value above stays.
            if (lutealList.size() > 0)
                averageLutealPhaseLength = Math.max(9, Math.min(20, (int) ArrayUtils.median(lutealList.toArray(new Integer[lutealList.size()]))));
            UserData.mCurrentUserSettings.setmMLP(averageLutealPhaseLength);

            // Predicted ovulation day for an average cycle, for example 28 - 14 = 14; it becomes
            // the MLOD setting only when no positive test fixed this cycle's day.
            int offset = averageCycleLength - averageLutealPhaseLength;

            if (validLDH) UserData.mCurrentUserSettings.setmMLOD(cycleData.getmCMLOD());
            else UserData.mCurrentUserSettings.setmMLOD(offset);

            // remove possible preexisting cmlod
            CycleDayData currOvulationDay = mQueries.getOvulationDayInCycle(cycleId);
            // The existing ovulation day is cleared before the new one is flagged; the query
            // result is used directly, so the cycle must already have one.
            currOvulationDay.setsOvulationDay(false);
            mQueries.dayForOvulation(currOvulationDay.getmDayId(), false);

            // assign ovulation day
            ArrayList<Integer> dayIdsForCycle = mQueries.getDayIdsForCycle(cycleId);
            // CMLOD is one-based, hence the index CMLOD - 1; a CMLOD of 15 selects the fifteenth
            // day id.
            int daySelected = dayIdsForCycle.get(cycleData.getmCMLOD() - 1);
            mQueries.dayForOvulation(daySelected, true);

            cycleData.setmPeriodsLength(mQueries.getCountOfPeriodsInCycle(cycleId));

            String[] mSelectionArgs = {String.valueOf(cycleData.getmCycleId())};
            // update database
            mQueries.update(Provider.CYCLE.getTableName(), cycleData.getContentValues(), "Id = ?", mSelectionArgs);

            // update user settings
            String[] selection = {String.valueOf(UserData.mCurrentUserSettings.getmAppUserId())};
            mQueries.update(Provider.SETTINGS.getTableName(), UserData.mCurrentUserSettings.getContentValues(), "UserId = ?", selection);
        }

        /**
         * Writes the day's full content values to its row, matched by day id; used when an
         * ovulation flag moves.
         */
        private void updateCycleDay(CycleDayData day) {
            String[] mSelectionArgs = {String.valueOf(day.getmDayId())};
            Log.d("updating cycle day. Writing into database.");
            mQueries.update(Provider.DAY.getTableName(), day.getContentValues(), "Id = ?", mSelectionArgs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the loading screen and refreshes the grid, also after a logged failure; the
            // day hierarchy is refreshed only when mFragment is set.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocalDatabaseControl listener = (LocalDatabaseControl) mActivity;
                    listener.hideLoadingScreen();
                    listener.refreshCalendarGrid();
                    if (mFragment) listener.refreshDayHierarchy();
                }
            });
        }
    }
}
