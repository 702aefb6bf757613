/*
 * Describes a reminder for a test as hours, minutes, a time-of-day flag and a message, and
 * converts those three time parts to and from a single packed int using CalendarDataUtils. One
 * constructor packs the parts, another unpacks a stored packed value, and a third holds only the
 * ids. The packed-value getter repacks the current parts on each call, so changes made by the time
 * setters show up in it.
 */
package com.ix47.renvonix.CycleModels;

import com.ix47.renvonix.CalendarModels.CalendarDataUtils;

public class TestReminder {

    /**
     * Stays 0 unless set by an id-taking constructor or the setter.
     */
    private int mReminderId = 0;
    private String mReferenceId = null;
    private int mTestId;
    private int mHours;
    private int mMinutes;
    private int mTimeOfDay;
    private int mCompressedTime;
    private String mMessage = "";

    public TestReminder(int TestId, int Hours, int Minutes, int TimeOfDay, String Message){
        mTestId = TestId;
        mHours = Hours;
        mMinutes = Minutes;
        mTimeOfDay = TimeOfDay;
        mMessage = Message;
        mCompressedTime = new CalendarDataUtils().compressTimeDetails(Hours, Minutes, TimeOfDay);
    }

    public TestReminder(int id, int TestId, String message, int compressedTime, String referenceId){
        mReminderId = id;
        mTestId = TestId;
        mMessage = message;
        mReferenceId = referenceId;
        mCompressedTime = compressedTime;
        setTime(compressedTime);
    }

    /**
     * Only the ids are set here; hours, minutes, time of day and test id stay 0 and the message
     * stays empty.
     */
    public TestReminder(int id, String referenceId){
        mReminderId = id;
        mReferenceId = referenceId;
    }

    /**
     * Reads the unpacked array by position: index 0 into hours, 1 into minutes and 2 into time of
     * day.
     */
    private void setTime(int compressedTime){
        int[] times = new CalendarDataUtils().extractTimeDetails(compressedTime);
        mHours = times[0];
        mMinutes = times[1];
        mTimeOfDay = times[2];
    }

    public int getmReminderId() {
        return mReminderId;
    }

    public void setmReminderId(int mReminderId) {
        this.mReminderId = mReminderId;
    }

    public int getmTestId() {
        return mTestId;
    }

    public void setmTestId(int mTestId) {
        this.mTestId = mTestId;
    }

    public int getmHours() {
        return mHours;
    }

    public void setmHours(int mHours) {
        this.mHours = mHours;
    }

    public int getmMinutes() {
        return mMinutes;
    }

    public void setmMinutes(int mMinutes) {
        this.mMinutes = mMinutes;
    }

    public int getmTimeOfDay() {
        return mTimeOfDay;
    }

    public void setmTimeOfDay(int mTimeOfDay) {
        this.mTimeOfDay = mTimeOfDay;
    }

    public int getmCompressedTime() {
        return new CalendarDataUtils().compressTimeDetails(mHours, mMinutes, mTimeOfDay);
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getmReferenceId() {
        return mReferenceId;
    }

    public void setmReferenceId(String mReferenceId) {
        this.mReferenceId = mReferenceId;
    }
}
