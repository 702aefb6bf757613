/*
 * Applies a change to a day's period status to the stored cycles through CycleDatabase, then
 * reruns the forecast and ovulation data. Marking a late day as a period day ends the current
 * cycle the day before and moves its later non-period days to the first cycle that ends after that
 * date. Unmarking a cycle's first day hands that day to the preceding cycle. Both paths end in
 * updateOvulationData, which resets a cycle's ovulation day and LP; when the user-wide means
 * change, it writes them into the current settings and reruns the ovulation forecast.
 */
package com.ix47.renvonix.CycleModels;

import android.app.Activity;

import com.ix47.renvonix.CalendarModels.CalendarDataUtils;
import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;

import java.util.ArrayList;

public class CycleDataUtils{
    private CycleDatabase mCycleDatabase;
    private Activity mActivity;
    private CycleForecastUtils mCycleForecastUtils;
    private CalendarDataUtils mCalendarDataUtils;

    public CycleDataUtils(Activity activity){
        mActivity = activity;
        mCycleDatabase = new CycleDatabase(activity);
        mCycleForecastUtils = new CycleForecastUtils(activity);
        mCalendarDataUtils = new CalendarDataUtils();
    }

    /**
     * Acts only when the day's position is at least the cycle length minus half the mean LP, using
     * integer division. For example, length 28 and MLP 14 allow positions 21 onward. The cycle
     * then ends the day before, and its length becomes the position minus one.
     */
    public void setAsPeriodDay(int compressedDate, int currentCycleId, int currentDayId) {
        int currentDayPositionInCycle = mCycleDatabase.getDayPositionInCycle(currentCycleId, currentDayId);
        if (currentDayPositionInCycle >= (mCycleDatabase.getCycleLength(currentCycleId) - (UserData.mCurrentUserSettings.getmMLP()/2))){
            mCycleDatabase.updateCycleDates(currentCycleId, 0, mCalendarDataUtils.subtractDayFromDate(compressedDate));
            mCycleDatabase.updateCycleLength(currentCycleId, currentDayPositionInCycle - 1);

            // The receiving cycle is looked up before any day moves, and each matching day id is
            // then reassigned to it in turn.
            int toCycleId = mCycleDatabase.getCycleIdFirstCycleIdWithLaterEndDate(compressedDate, UserData.mCurrentUser.getmAppUserId());
            ArrayList<Integer> dayIdsForPrecedingWrongCycle = mCycleDatabase.getDayIdsAfterDateInCycleWithoutPeriod(mCalendarDataUtils.subtractDayFromDate(compressedDate), currentCycleId);
            for (int i=0;i<dayIdsForPrecedingWrongCycle.size();i++){
                mCycleDatabase.updateCycleDayCycleId(dayIdsForPrecedingWrongCycle.get(i), toCycleId);
            }
            mCycleForecastUtils.runForecastForChangedData(mCalendarDataUtils.subtractDayFromDate(compressedDate));
            updateOvulationData(currentCycleId);
            // Both cycles are marked actual only after the forecast and ovulation update have run.
            mCycleDatabase.updateCycleActual(toCycleId, true);
            mCycleDatabase.updateCycleActual(currentCycleId, true);
        }
    }

    public void setAsNonPeriodDay(int compressedDate, int currentCycleId, int currentDayId) {
        // Only a cycle's first day can be unmarked. It moves to the preceding cycle, found by
        // ending the day before: the current start shifts one day later and shortens by one, and
        // the preceding cycle grows by one.
        if (compressedDate == mCycleDatabase.getCycleStartDate(currentCycleId)){
            int cyclePreceding = mCycleDatabase.getCycleIdWithEndDate(mCalendarDataUtils.subtractDayFromDate(compressedDate), UserData.mCurrentUser.getmAppUserId());
            mCycleDatabase.updateCycleDates(currentCycleId, mCalendarDataUtils.addDayToDate(compressedDate), 0);
            mCycleDatabase.updateCycleLength(currentCycleId, mCycleDatabase.getCycleLength(currentCycleId) - 1);
            mCycleDatabase.updateCycleDates(cyclePreceding, 0, compressedDate);
            mCycleDatabase.updateCycleLength(cyclePreceding, mCycleDatabase.getCycleLength(cyclePreceding) + 1);
            mCycleDatabase.updateCycleDayCycleId(currentDayId, cyclePreceding);
            // Unless the preceding cycle's type id is 4, the moved day gets pregnancy status 1 and
            // a new pregnancy test row. When reminders are on, it also gets a reminder tied to the
            // inserted test's id.
            if (mCycleDatabase.getCycleTypeIdForCycle(cyclePreceding) != 4){
                mCycleDatabase.updatePregnancyStatus(currentDayId, 1);
                PregnancyTest test = new PregnancyTest(currentDayId, 0, 0.0, 2);
                PregnancyTest insertedTest = mCycleDatabase.addPregnancyTest(test);
                if (UserData.mCurrentUserSettings.issUsingReminders()) {
                    TestReminder reminder = new TestReminder(insertedTest.getmTestId(), 7, 0, 0, mActivity.getString(R.string.take_pregnancy_test));
                    mCycleDatabase.addReminder(reminder);
                }
            }
            mCycleDatabase.updateCycleActual(currentCycleId, true);
            // The forecast restarts from the current cycle's new start date, one day after
            // compressedDate.
            mCycleForecastUtils.runForecastForChangedData(mCalendarDataUtils.addDayToDate(compressedDate));
            updateOvulationData(cyclePreceding);
        }
    }

    /**
     * A cycleId of 0 skips the per-cycle step but still refreshes the user-wide means below.
     */
    public void updateOvulationData(int cycleId) {
        if (cycleId != 0){
            int[] latestCycleDetails = mCycleDatabase.getLatestPositiveTestDayDetails(cycleId);
            // A nonzero index 0 means a positive test was found: index 2 becomes CMLOD and the
            // ovulation day, and index 1 becomes LP. Otherwise CMLOD is cleared, PMLOD becomes the
            // ovulation day, and LP is index 3 minus PMLOD, for example 28 - 14 = 14.
            if (latestCycleDetails[0] != 0){
                mCycleDatabase.updateCycleCMLOD(cycleId, latestCycleDetails[2]);
                mCycleDatabase.removeOvulationDay(cycleId);
                mCycleDatabase.setOvulationDay(cycleId, latestCycleDetails[2]);
                mCycleDatabase.updateCycleLP(cycleId, latestCycleDetails[1]);
            }
            else{
                int pmlod = mCycleDatabase.getCyclePMLOD(cycleId);
                mCycleDatabase.updateCycleCMLOD(cycleId, 0);
                mCycleDatabase.removeOvulationDay(cycleId);
                mCycleDatabase.setOvulationDay(cycleId, pmlod);
                mCycleDatabase.updateCycleLP(cycleId, latestCycleDetails[3] - pmlod);
            }
        }
        int mlp = mCycleDatabase.getMLPOfAllCyclesForUser(UserData.mCurrentUser.getmAppUserId(), CalendarGlobals.mCurrentCompressedDate);
        int mcl = mCycleDatabase.getMCLOfAllCyclesForUser(UserData.mCurrentUser.getmAppUserId(), CalendarGlobals.mCurrentCompressedDate);
        // Settings change only when the mean LP or cycle length differs. MLOD then becomes their
        // difference, for example mcl 29 and mlp 14 give 15, and the ovulation forecast reruns for
        // cycleId.
        if (UserData.mCurrentUserSettings.getmMLP() != mlp || UserData.mCurrentUserSettings.getmMCL() != mcl){
            UserData.mCurrentUserSettings.setmMLP(mlp);
            UserData.mCurrentUserSettings.setmMCL(mcl);
            UserData.mCurrentUserSettings.setmMLOD(mcl - mlp);
            mCycleForecastUtils.runOvulationForecast(cycleId);
        }
    }
}
