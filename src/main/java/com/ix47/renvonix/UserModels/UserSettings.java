/*
 * Models a user's settings as one database row, linked to a user by mAppUserId. It is built either
 * from explicit values or from the current Cursor row, and getContentValues turns it back into a
 * column map under the same name constants. Boolean settings are stored as integers. Reading
 * treats only 1 as true and writing emits 1 or 0, so a stored 2 reads as false and is written back
 * as 0. getUniqueId answers with the settings row id, not the user id.
 */
package com.ix47.renvonix.UserModels;

import android.content.ContentValues;
import android.database.Cursor;

import com.ix47.renvonix.Utilities.CursorUtil;

public class UserSettings extends DataObject{
    /**
     * Each constant names a column used both when reading the cursor and when building the
     * ContentValues map, so reading and writing stay aligned only while both use these names.
     */
    public static final String ID = "Id";
    public static final  String USER_ID = "UserId";
    public static final  String TESTING_FERTILITY = "TestingFertility";
    public static final  String TESTING_PREGNANCY = "TestingPregnancy";
    public static final  String USING_REMINDERS = "UsingReminders";
    public static final  String AVERAGE_CYCLE_LENGTH = "AverageCycleLength";
    public static final  String AVERAGE_PERIODS_LENGTH = "AveragePeriodsLength";
    /**
     * These three are used under the names shown and hold plain ints, with no range checks
     * anywhere in this class.
     */
    public static final  String MCL = "MCL";
    public static final  String MLOD = "MLOD";
    public static final  String MLP = "MLP";
    public static final  String HISTORICAL_TIME_FRAME = "HistoricalTimeFrame";
    public static final  String USING_CLOUD_BACKUP = "UsingCloudBackup";
    public static final String DELETE_ROW = "DeleteRow";

    /**
     * Row id of this settings record and the value getUniqueId returns. mAppUserId holds the id
     * written to the UserId column.
     */
    private int mUserSettingsId;
    private int mAppUserId;
    /**
     * The four boolean settings are kept as booleans here and turned into 0 or 1 only in
     * getContentValues.
     */
    private boolean sTestingFertility;
    private boolean sTestingPregnancy;
    private boolean sUsingReminders;
    private int mAverageCycleLength;
    private int mAveragePeriodLength;
    private int mMCL;
    private int mMLOD;
    private int mMLP;
    private int mHistoricalTimeFrame;
    private boolean sUsingCloudBackup;

    /**
     * Full constructor for a row whose id is already known.
     */
    public UserSettings(int userSettingsId, int appUserId, boolean testingFertility, boolean testingPregnancy, boolean usingReminders, int averageCycleLength, int averagePeriodLength, int mcl, int mlod, int mlp, int historicalTimeFrame, boolean usingCloudBackup) {
        this.mUserSettingsId = userSettingsId;
        this.mAppUserId = appUserId;
        this.sTestingFertility = testingFertility;
        this.sTestingPregnancy = testingPregnancy;
        this.sUsingReminders = usingReminders;
        this.mAverageCycleLength = averageCycleLength;
        this.mAveragePeriodLength = averagePeriodLength;
        this.mMCL = mcl;
        this.mMLOD = mlod;
        this.mMLP = mlp;
        this.mHistoricalTimeFrame = historicalTimeFrame;
        this.sUsingCloudBackup = usingCloudBackup;
    }

    /**
     * Omits the settings id, so mUserSettingsId stays at 0 and getContentValues writes Id 0 until
     * setmUserSettingsId is called.
     */
    public UserSettings(int appUserId, boolean testingFertility, boolean testingPregnancy, boolean usingReminders, int averageCycleLength, int averagePeriodLength, int mcl, int mlod, int mlp, int historicalTimeFrame, boolean usingCloudBackup) {
        this.mAppUserId = appUserId;
        this.sTestingFertility = testingFertility;
        this.sTestingPregnancy = testingPregnancy;
        this.sUsingReminders = usingReminders;
        this.mAverageCycleLength = averageCycleLength;
        this.mAveragePeriodLength = averagePeriodLength;
        this.mMCL = mcl;
        this.mMLOD = mlod;
        this.mMLP = mlp;
        this.mHistoricalTimeFrame = historicalTimeFrame;
        this.sUsingCloudBackup = usingCloudBackup;
    }

    /**
     * The cursor must be on a row. Flag columns become true only for exactly 1, so 0, 2 or -1 all
     * give false. Numeric columns are copied unchanged.
     */
    public UserSettings(Cursor dataCursor) {
        setmUserSettingsId(CursorUtil.getInt(dataCursor, ID));
        setmAppUserId(CursorUtil.getInt(dataCursor, USER_ID));
        setsTestingFertility(CursorUtil.getInt(dataCursor, TESTING_FERTILITY) == 1);
        setsTestingPregnancy(CursorUtil.getInt(dataCursor, TESTING_PREGNANCY) == 1);
        setsUsingReminders(CursorUtil.getInt(dataCursor, USING_REMINDERS) == 1);
        setmAverageCycleLength(CursorUtil.getInt(dataCursor, AVERAGE_CYCLE_LENGTH));
        setmAveragePeriodLength(CursorUtil.getInt(dataCursor, AVERAGE_PERIODS_LENGTH));
        setmMCL(CursorUtil.getInt(dataCursor, MCL));
        setmMLOD(CursorUtil.getInt(dataCursor, MLOD));
        setmMLP(CursorUtil.getInt(dataCursor, MLP));
        setmHistoricalTimeFrame(CursorUtil.getInt(dataCursor, HISTORICAL_TIME_FRAME));
        setsUsingCloudBackup(CursorUtil.getInt(dataCursor, USING_CLOUD_BACKUP) == 1);
    }

    public int getmUserSettingsId() {
        return mUserSettingsId;
    }

    public int getmAppUserId() {
        return mAppUserId;
    }

    public boolean issTestingFertility() {
        return sTestingFertility;
    }

    public boolean issTestingPregnancy() {
        return sTestingPregnancy;
    }

    public boolean issUsingReminders() {
        return sUsingReminders;
    }

    public int getmAverageCycleLength() {
        return mAverageCycleLength;
    }

    public int getmAveragePeriodLength() {
        return mAveragePeriodLength;
    }

    public int getmMCL() {
        return mMCL;
    }

    public int getmMLOD() {
        return mMLOD;
    }

    public int getmMLP() {
        return mMLP;
    }

    /**
     * Setters store values as given. None of them validates or clamps, so for example a negative
     * cycle length is kept.
     */
    public void setsTestingFertility(boolean sTestingFertility) {
        this.sTestingFertility = sTestingFertility;
    }

    public void setsTestingPregnancy(boolean sTestingPregnancy) {
        this.sTestingPregnancy = sTestingPregnancy;
    }

    public void setsUsingReminders(boolean sUsingReminders) {
        this.sUsingReminders = sUsingReminders;
    }

    public void setmAverageCycleLength(int mAverageCycleLength) {
        this.mAverageCycleLength = mAverageCycleLength;
    }

    public void setmAveragePeriodLength(int mAveragePeriodLength) {
        this.mAveragePeriodLength = mAveragePeriodLength;
    }

    public void setmMCL(int mMCL) {
        this.mMCL = mMCL;
    }

    public void setmMLOD(int mMLOD) {
        this.mMLOD = mMLOD;
    }

    public void setmMLP(int mMLP) {
        this.mMLP = mMLP;
    }

    public void setmUserSettingsId(int userSettingsId) {
        this.mUserSettingsId = userSettingsId;
    }

    public void setmAppUserId(int appUserId) {
        this.mAppUserId = appUserId;
    }

    public int getmHistoricalTimeFrame() {
        return mHistoricalTimeFrame;
    }

    public void setmHistoricalTimeFrame(int historicalTimeFrame) {
        this.mHistoricalTimeFrame = historicalTimeFrame;
    }

    public boolean issUsingCloudBackup() {
        return sUsingCloudBackup;
    }

    public void setsUsingCloudBackup(boolean usingCloudBackup) {
        this.sUsingCloudBackup = usingCloudBackup;
    }

    /**
     * Returns the settings id, so two objects for the same user but different rows are told apart.
     */
    @Override
    public int getUniqueId() {
        return getmUserSettingsId();
    }

    /**
     * Inverse of the cursor constructor: each boolean becomes 1 or 0. For example, reminders on
     * and cloud backup off give UsingReminders 1 and UsingCloudBackup 0. DeleteRow is always 0.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, getmUserSettingsId());
        values.put(USER_ID, getmAppUserId());
        values.put(TESTING_FERTILITY, issTestingFertility() ? 1 : 0);
        values.put(TESTING_PREGNANCY, issTestingPregnancy() ? 1 : 0);
        values.put(USING_REMINDERS, issUsingReminders() ? 1 : 0);
        values.put(AVERAGE_CYCLE_LENGTH, getmAverageCycleLength());
        values.put(AVERAGE_PERIODS_LENGTH, getmAveragePeriodLength());
        values.put(MCL, getmMCL());
        values.put(MLOD, getmMLOD());
        values.put(MLP, getmMLP());
        values.put(HISTORICAL_TIME_FRAME, getmHistoricalTimeFrame());
        values.put(USING_CLOUD_BACKUP, issUsingCloudBackup() ? 1 : 0);
        values.put(DELETE_ROW, getDeleteRow());
        return values;
    }

    /**
     * Fixed at 0, so settings rows written from here are never flagged for deletion.
     */
    @Override
    public int getDeleteRow() {
        return 0;
    }
}
