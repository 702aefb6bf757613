/*
 * Holds one pregnancy test reading: result, numeric value, day, test type and an optional
 * TestReminder. Each constructor sets a different subset of fields and converts the int result by
 * its position in CycleGlobals.TestResult. Fields that a constructor skips keep their defaults,
 * such as value 0 and day id 0.
 */
package com.ix47.renvonix.CycleModels;

public class PregnancyTest {

    private int mTestId;
    private CycleGlobals.TestResult mTestResult;
    private long mDayId;
    private double mValue = 0;
    /**
     * Type 2 stays unless the five- or four-argument constructor or setmTestTypeId changes it.
     */
    private int mTestTypeId = 2; // Default value
    private TestReminder mTestReminder = null;

    /**
     * Sets only id and result, so mValue and mDayId both stay 0.
     */
    public PregnancyTest(int TestId, int testResult){
        mTestId = TestId;
        mTestResult = getTestResultValue(testResult);
    }

    public PregnancyTest(int TestId, int testResult, double value){
        mTestId = TestId;
        mTestResult = getTestResultValue(testResult);
        mValue = value;
    }

    public PregnancyTest(int TestId, int DayId, int testResult, double value, int testTypeId){
        mTestId = TestId;
        mDayId = DayId;
        mTestResult = getTestResultValue(testResult);
        mValue = value;
        mTestTypeId = testTypeId;
    }

    public PregnancyTest(long DayId, int testResult, double value, int testTypeId){
        mDayId = DayId;
        mTestResult = getTestResultValue(testResult);
        mValue = value;
        mTestTypeId = testTypeId;
    }

    /**
     * Index into TestResult.values(): 1 yields the second declared constant, and any value outside
     * the enum's range throws ArrayIndexOutOfBoundsException.
     */
    private CycleGlobals.TestResult getTestResultValue(int value) {
        return (CycleGlobals.TestResult.values()[value]);
    }

    public CycleGlobals.TestResult getmTestResult() {
        return mTestResult;
    }

    public void setmTestResult(CycleGlobals.TestResult mTestResult) {
        this.mTestResult = mTestResult;
    }

    public void setmValue(double mValue) {
        this.mValue = mValue;
    }

    public double getmValue() {
        return mValue;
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
}
