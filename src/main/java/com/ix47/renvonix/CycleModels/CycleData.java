/*
 * Represents one cycle row for a user and converts it to and from the database, reading from a
 * cursor or constructor arguments and writing ContentValues keyed by the column-name constants.
 * Its main job is adjustDaysInCycleWithSettings. That method reads the cycle's stored days through
 * Queries and gives each position in the cycle one role: period, fertile, pregnancy or plain. It
 * writes each day through the content resolver's DAY URI, then saves the cycle itself through the
 * CYCLE URI. Two private helpers scan the stored days' test items to produce the LH-derived and
 * hCG-derived day ids that this classification compares against. The final cycle update matches on
 * mCycleId, so that id must belong to a stored row.
 */
package com.ix47.renvonix.CycleModels;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ix47.renvonix.Database.Provider;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.UserModels.DataObject;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.UserModels.UserSettings;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.CursorUtil;
import com.ix47.renvonix.Utilities.Log;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class CycleData extends DataObject{
    /**
     * These constants serve both as cursor column names and as ContentValues keys, so renaming one
     * changes both reads and writes.
     */
    public static final String PMLOD = "PMLOD";
    public static final String CMLOD = "CMLOD";
    public static final String ID = "Id";
    public static final String USER_ID = "UserId";
    public static final String FROM = "StartDate";
    public static final String TO = "EndDate";
    public static final String CL = "CL";
    public static final String LP = "LP";
    public static final String IS_ACTUAL = "IsActual";
    public static final String CYCLE_TYPE_ID = "CycleTypeId";
    public static final String DELETE_ROW = "DeleteRow";
    public static final String PERIODS_LENGTH = "PeriodsLength";
    private int mCycleId;
    private int mUserId;
    private int mStartDate;
    private int mEndDate;
    /**
     * Stays Normal unless a constructor sets it; the first two constructors do not.
     */
    private CycleGlobals.CycleType mCycleType = CycleGlobals.CycleType.Normal;
    private boolean sActual = false;

    /**
     * mPeriodsLength stays at 5 for every constructor except the cursor one, which reads the
     * stored value.
     */
    private int mCL = 0, mLP = 0, mPMLOD = 0, mCMLOD = 0, mPeriodsLength = 5;
    /**
     * User id, dates and LP stay zero here.
     */
    public CycleData(int id, int cl, int pmlod, int cmlod){
        mCycleId = id;
        mCL = cl;
        mPMLOD = pmlod;
        mCMLOD = cmlod;
    }
    /**
     * LP comes from the global current-user settings, so UserData.mCurrentUserSettings must be
     * non-null here. The id stays 0, so getContentValues omits the Id column.
     */
    public CycleData(int user_id, int cl, int pmlod){
        mUserId = user_id;
        mCL = cl;
        mPMLOD = pmlod;
        mLP = UserData.mCurrentUserSettings.getmMLP();
    }
    /**
     * cycleTypeId is a CycleType ordinal; a value outside the enum's range throws
     * ArrayIndexOutOfBoundsException in getCycleTypeValue.
     */
    public CycleData(int id, int user_id, int startDate, int endDate, int cycleTypeId, boolean actual, int cl, int lp, int pmlod, int cmlod){
        mCycleId = id;
        mUserId = user_id;
        mStartDate = startDate;
        mEndDate = endDate;
        mCycleType = getCycleTypeValue(cycleTypeId);
        sActual = actual;
        mCL = cl;
        mLP = lp;
        mPMLOD = pmlod;
        mCMLOD = cmlod;
    }
    /**
     * The id stays 0 until setmCycleId is called, so getContentValues leaves Id out.
     */
    public CycleData(int user_id, int startDate, int endDate, CycleGlobals.CycleType cycleType, int cl, int lp, int pmlod, int cmlod){
        mUserId = user_id;
        mStartDate = startDate;
        mEndDate = endDate;
        mCycleType = cycleType;
        mCL = cl;
        mLP = lp;
        mPMLOD = pmlod;
        mCMLOD = cmlod;
    }
    /**
     * Every column is read by name. The type column is an ordinal into CycleType, and IsActual is
     * true only when it is stored as 1.
     */
    public CycleData(Cursor c){
        mCycleId = CursorUtil.getInt(c, ID);
        mUserId = CursorUtil.getInt(c, USER_ID);
        mStartDate = CursorUtil.getInt(c, FROM);
        mEndDate = CursorUtil.getInt(c, TO);
        mCycleType = CycleGlobals.CycleType.values()[CursorUtil.getInt(c, CYCLE_TYPE_ID)];
        sActual = CursorUtil.getInt(c, IS_ACTUAL) == 1;
        mCL = CursorUtil.getInt(c, CL);
        mLP = CursorUtil.getInt(c, LP);
        mPMLOD = CursorUtil.getInt(c, PMLOD);
        mCMLOD = CursorUtil.getInt(c, CMLOD);
        mPeriodsLength = CursorUtil.getInt(c, PERIODS_LENGTH);
    }
    private CycleGlobals.CycleType getCycleTypeValue(int id){
        return CycleGlobals.CycleType.values()[id];
    }
    @Override
    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        // A non-positive id leaves the Id column out of the values entirely.
        if (mCycleId > 0){
            values.put(ID, mCycleId);
        }
        values.put(USER_ID, mUserId);
        values.put(FROM, mStartDate);
        values.put(TO, mEndDate);
        values.put(CYCLE_TYPE_ID, mCycleType.ordinal());
        values.put(IS_ACTUAL, sActual ? 1 : 0);
        values.put(CL, mCL);
        values.put(LP, mLP);
        values.put(PMLOD, mPMLOD);
        values.put(CMLOD, mCMLOD);
        values.put(PERIODS_LENGTH, mPeriodsLength);
        // getDeleteRow returns 0 in this class, so DeleteRow is always written as 0.
        values.put(DELETE_ROW, getDeleteRow());
        return values;
    }

    public int getmCycleId() {
        return mCycleId;
    }

    public int getmCL() {
        return mCL;
    }

    public void setmCL(int mCL) {
        this.mCL = mCL;
    }

    public int getmLP() {
        return mLP;
    }

    public void setmLP(int mLP) {
        this.mLP = mLP;
    }

    public int getmPMLOD() {
        return mPMLOD;
    }

    public int getmCMLOD() {
        return mCMLOD;
    }

    public void setmCMLOD(int mCMLOD) {
        this.mCMLOD = mCMLOD;
    }

    public int getmUserId() {
        return mUserId;
    }

    public int getmStartDate() {
        return mStartDate;
    }

    public void setmStartDate(int mStartDate) {
        this.mStartDate = mStartDate;
    }

    public int getmEndDate() {
        return mEndDate;
    }

    public void setmEndDate(int mEndDate) {
        this.mEndDate = mEndDate;
    }

    public CycleGlobals.CycleType getmCycleType() {
        return mCycleType;
    }

    public boolean issActual() {
        return sActual;
    }

    public void setsActual(boolean sActual) {
        this.sActual = sActual;
    }
    public void setmCycleId(int id){
        this.mCycleId = id;
    }

    public int getmPeriodsLength() {
        return mPeriodsLength;
    }

    public void setmPeriodsLength(int mPeriodsLength) {
        this.mPeriodsLength = mPeriodsLength;
    }

    @Override
    public int getUniqueId() {
        return getmCycleId();
    }

    @Override
    public int getDeleteRow() {
        return 0;
    }

    /**
     * Runs the day walk as a recalculation from settings and clears the actual flag.
     */
    public void createDaysForCycleWithSettings(Context c, UserSettings settings) {
        adjustDaysInCycleWithSettings(c, settings, true, false);
    }
    /**
     * Walks day 1 to mcl from mStartDate. Each day reuses the cycle's i-th stored row, else the
     * user's row for that date, else a new row. Each day gets one role and is written, then the
     * cycle's end date, and on a recalculation its settings-derived fields, are saved. The sActual
     * parameter overwrites the field.
     */
    public void adjustDaysInCycleWithSettings(Context c, UserSettings settings, boolean recalculateCycleLengthAndPMLOD, boolean sActual) {
        this.sActual = sActual;
        Queries queries = new Queries(c);
        // Position i of the walk takes index i-1 of this list, so stored days line up with
        // positions only in the order Queries returns them.
        ArrayList<CycleDayData> days = queries.getCycleDays(mCycleId);
        int day = mStartDate;
        // periodLength counts the leading period days: the settings' average period length, or
        // the stored mPeriodsLength.
        int periodLength = recalculateCycleLengthAndPMLOD ? settings.getmAveragePeriodLength() : mPeriodsLength;
        int mcl = recalculateCycleLengthAndPMLOD ? settings.getmMCL(): mCL;
        // Both helpers return -1 when no qualifying test is found; otherwise they return a day id
        // offset from the test day's id, which is compared with getmDayId rather than with the
        // position i.
        int positiveLhDay = getPositiveLHTestDay(queries, days);
        int positiveHcgDay = getLastNegativeHcgTestDay(queries, days);
        for (int i = 1; i <= mcl; i++){
            boolean createNew = false;
            CycleDayData currentCycleDay = null;
            // Stored days cover the first days.size() positions. Later positions look up the
            // user's existing day for that date and move it into this cycle, or create a new row.
            if (days.size() > (i-1)){
                currentCycleDay = days.get(i-1);
            }
            else{
                currentCycleDay = queries.getCycleDay(settings.getmAppUserId(), day);
                if (currentCycleDay == null){
                    currentCycleDay = new CycleDayData(getmCycleId(), day);
                    createNew = true;
                }
                else{
                    currentCycleDay.setmCycleId(mCycleId);
                }

            }
            // Branches are tried in order, so a matching LH-derived day becomes a pregnancy day
            // even inside the period window. Example with periodLength 5 and mcl 28: positions 1-5
            // are period, 6-7 plain, 8-17 fertile, 18-26 plain unless they match the hCG day, and
            // 27-28 pregnancy if the last-two rule applies.
            if (positiveLhDay > -1 && settings.issTestingPregnancy() && currentCycleDay.getmDayId() == positiveLhDay) {
                currentCycleDay.setsPeriodDay(false);
                currentCycleDay.setsFertileDay(false);
                currentCycleDay.setsPregnancyDay(true);
                currentCycleDay.setsOvulationDay(false);
                if (createNew) {
                    currentCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Clear);
                }
            }
            else if (i <= periodLength) {
                // A new period day starts at Medium, and a stored day at Clear is raised to
                // Medium; any other stored intensity is kept.
                if (createNew){currentCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Medium);}
                if (currentCycleDay.getmBleedIntensity() == CycleGlobals.BleedIntensity.Clear){
                    currentCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Medium);
                }
                currentCycleDay.setsPeriodDay(true);
                currentCycleDay.setsFertileDay(false);
                currentCycleDay.setsPregnancyDay(false);
                currentCycleDay.setsOvulationDay(false);
                } else if (i >= 8 && i <= 17) {
                    if (recalculateCycleLengthAndPMLOD){
                        currentCycleDay.setsOvulationDay(i == settings.getmMLOD());
                    }
                    currentCycleDay.setsPeriodDay(false);
                    currentCycleDay.setsFertileDay(true);
                    currentCycleDay.setsPregnancyDay(false);
                } else if (positiveHcgDay > -1 && (currentCycleDay.getmDayId() == positiveHcgDay && settings.issTestingPregnancy())){
                    currentCycleDay.setsPeriodDay(false);
                    currentCycleDay.setsFertileDay(false);
                    currentCycleDay.setsPregnancyDay(true);
                    currentCycleDay.setsOvulationDay(false);
                    if (createNew) {
                        currentCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Clear);
                    }
                } else if (positiveLhDay == -1 && i >= (mcl-1) && settings.issTestingPregnancy()) {
                    currentCycleDay.setsPeriodDay(false);
                    currentCycleDay.setsFertileDay(false);
                    currentCycleDay.setsPregnancyDay(true);
                    currentCycleDay.setsOvulationDay(false);
                    if (createNew) {
                        currentCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Clear);
                    }
                } else {
                // A day that leaves the period has its intensity set to Clear before its period
                // flag is dropped.
                if (currentCycleDay.issPeriodDay()){
                    currentCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Clear);
                }
                currentCycleDay.setsPeriodDay(false);
                currentCycleDay.setsFertileDay(false);
                currentCycleDay.setsPregnancyDay(false);
                currentCycleDay.setsOvulationDay(false);
                if (createNew) {
                    currentCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Clear);
                }
            }

            // Stored or adopted days are updated by their id. New rows are inserted and take the
            // id parsed from the returned URI.
            if (!createNew){
                String[] selectionArgs = {String.valueOf(currentCycleDay.getmDayId())};
                Log.d("updating cycle day. Writing into database.");
                c.getContentResolver().update(Provider.DAY.getUri(), currentCycleDay.getContentValues(),
                        "Id = ?", selectionArgs);
            }
                else{
                Log.d("insert newly generated cycle day into database.");
                currentCycleDay.setmDayId((int) ContentUris.parseId(c.getContentResolver().
                        insert(Provider.DAY.getUri(),
                                currentCycleDay.getContentValues())));
                // The loop never reads this entry again, because the next index equals the new
                // size.
                days.add(currentCycleDay);
            }

            // Convert splits the int date into year, month and day. GregorianCalendar counts
            // months from 0, hence the minus one, and add carries over month and year ends.
            int[] dateAsArray = Convert.getIntDateArrayFromInt(day);
            GregorianCalendar cal = new GregorianCalendar(dateAsArray[0], dateAsArray[1] - 1, dateAsArray[2]);
            cal.add(GregorianCalendar.DATE, 1);
            day = Convert.getIntFromDate(cal.getTime());
        }

        // The loop leaves day one past the last cycle day, so stepping back one day gives the end
        // date: the start plus mcl-1 days. For example, a start on the 1st with mcl 28 ends on the
        // 28th.
        int[] dateAsArray = Convert.getIntDateArrayFromInt(day);
        GregorianCalendar cal = new GregorianCalendar(dateAsArray[0], dateAsArray[1] - 1, dateAsArray[2]);
        cal.add(GregorianCalendar.DATE, -1);
        mEndDate = Convert.getIntFromDate(cal.getTime());
        // Only a recalculation takes these from settings, as the loop took its length; CMLOD is
        // then reset to match PMLOD. Otherwise the cycle keeps its own, which the end date matches.
        if (recalculateCycleLengthAndPMLOD) {
            mCL = settings.getmMCL();
            mLP = settings.getmMLP();
            mPMLOD = settings.getmMLOD();
            mCMLOD = mPMLOD;
        }
        // Saves the cycle row with the new end date, the passed sActual value and any recalculated
        // fields.
        String[] rawQueryArgs = {String.valueOf(getmCycleId())};
        Log.d("updating cycle. Writing into database.");
        c.getContentResolver().update(Provider.CYCLE.getUri(), this.getContentValues(),
                "Id = ?", rawQueryArgs);
    }

    /**
     * Returns the id of the first stored day whose highest test item for type argument 1 is
     * Positive, plus 12, or -1 if no such day exists. For example, a positive on day id 40 gives
     * 52.
     */
    private int getPositiveLHTestDay(Queries queries, ArrayList<CycleDayData> days) {
        int day = -1;
        for (CycleDayData currentDay : days) {
            Test lhTest = queries.getHighestTestItemForDay(currentDay.getmDayId(), 1);
            if (lhTest != null && lhTest.getTestResult() == CycleGlobals.TestResult.Positive) {
                day = currentDay.getmDayId() + 12;
                break;
            }
        }
        return day;
    }
    /**
     * Keeps the last stored day with a test item (type argument 2, test id above 0) that is not
     * Positive, plus 2. Any Positive result stops the scan with -1, as does finding no test. For
     * example, negatives on day ids 40 and 42 give 44.
     */
    private int getLastNegativeHcgTestDay(Queries queries, ArrayList<CycleDayData> days) {
        int day = -1;
        for (CycleDayData currentDay : days) {
            Test hcgTest = queries.getHighestTestItemForDay(currentDay.getmDayId(), 2);
            if (hcgTest != null && hcgTest.getTestId() > 0) {
                if (hcgTest.getTestResult() == CycleGlobals.TestResult.Positive) {
                    day = -1;
                    break;
                } else {
                    day = currentDay.getmDayId() + 2;
                }
            }
        }
        return day;
    }
}
