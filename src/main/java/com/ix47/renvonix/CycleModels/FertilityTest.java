/*
 * Holds one fertility test reading: result, numeric value, day, test type and an optional
 * reminder. Each constructor fills a different subset of fields and turns the int result into a
 * CycleGlobals.TestResult by its position in that enum. A reminder can be attached as a
 * TestReminder object through its setter or by id through mReminderId, and the class keeps these
 * two separately without syncing them.
 */
package com.ix47.renvonix.CycleModels;

public class FertilityTest {

    private int mTestId;
    private long mDayId;
    private CycleGlobals.TestResult mTestResult;
    private double mValue = 0;
    /**
     * Only the constructors and setter that take testTypeId override this, so the other
     * constructors keep type 1.
     */
    private int mTestTypeId = 1; // Default value
    private TestReminder mTestReminder = null;
    private int mReminderId;

    /**
     * Leaves mTestResult null and mDayId 0, since only the id pair is known here.
     */
    public FertilityTest(int id, int reminderId){
        this.mTestId = id;
        this.mReminderId = reminderId;
    }

    public FertilityTest(int TestId, int testResult, double value){
        mTestId = TestId;
        mTestResult = getTestResultValue(testResult);
        mValue = value;
    }

    public FertilityTest(int TestId, int DayId, int testResult, double value, int testTypeId){
        mTestId = TestId;
        mDayId = DayId;
        mTestResult = getTestResultValue(testResult);
        mValue = value;
        mTestTypeId = testTypeId;
    }

    public FertilityTest(long DayId, int testResult, double value, int testTypeId){
        mDayId = DayId;
        mTestResult = getTestResultValue(testResult);
        mValue = value;
        mTestTypeId = testTypeId;
    }

    /**
     * Uses the int as an index into TestResult.values(), so 0 maps to the first declared constant;
     * a negative or too-large value throws ArrayIndexOutOfBoundsException.
     */
    private CycleGlobals.TestResult getTestResultValue(int value) {
        return (CycleGlobals.TestResult.values()[value]);
    }

    public CycleGlobals.TestResult getmTestResult() {
        return mTestResult;
    }

    public void setmValue(double mValue) {
        this.mValue = mValue;
    }

    public double getmValue() {
        return mValue;
    }

    public void setmTestResult(CycleGlobals.TestResult mTestResult) {
        this.mTestResult = mTestResult;
    }

    public TestReminder getmTestReminder() {
        return mTestReminder;
    }

    public void setmTestReminder(TestReminder mTestReminder) {
        this.mTestReminder = mTestReminder;
    }

    public int getmTestTypeId() {
        return mTestTypeId;
    }

    public void setmTestTypeId(int mTestTypeId) {
        this.mTestTypeId = mTestTypeId;
    }

    public int getmTestId() {
        return mTestId;
    }

    public void setmTestId(int mTestId) {
        this.mTestId = mTestId;
    }

    public long getmDayId() {
        return mDayId;
    }

    public int getmReminderId() {
        return mReminderId;
    }

    public void setmReminderId(int mReminderId) {
        this.mReminderId = mReminderId;
    }
}
