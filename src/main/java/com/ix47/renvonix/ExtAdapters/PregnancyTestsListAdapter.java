/*
 * Shows one list row per pregnancy test recorded for a calendar day and turns row clicks into
 * database writes and host callbacks. The constructor fixes the day's date state once, overriding
 * it to Present when the day matches the current date held in CalendarGlobals. Each getView call
 * rebinds the shared view fields to one row, tags its clickable views with the row position, fills
 * them through setTestDetails, and attaches click handlers that read the position back from the
 * tag. The hosting Activity must implement TestControl. Result changes and deletions write through
 * CycleDatabase and flag CalendarDayFragment for recalculation, while reminder and meter clicks
 * hand off to the host.
 */
package com.ix47.renvonix.ExtAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.CalendarModels.MonthDayData;
import com.ix47.renvonix.CycleModels.CycleGlobals;
import com.ix47.renvonix.CycleModels.PregnancyTest;
import com.ix47.renvonix.CycleModels.TestReminder;
import com.ix47.renvonix.Database.CustomDate;
import com.ix47.renvonix.DatabaseOperations.CalendarDatabase;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Interfaces.TestControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.ViewControllers.CalendarDayFragment;

import java.util.ArrayList;

public class PregnancyTestsListAdapter extends ArrayAdapter<PregnancyTest> {

    /**
     * Date state of the shown day, computed once in the constructor; it decides whether the
     * toggles respond and whether the reminder row can appear.
     */
    private CalendarGlobals.CalendarDateState mCurrentDayState;
    private CycleDatabase mCycleDatabase;
    private MonthDayData mCalendarDay;
    private Activity mActivity;
    private TestControl mTestControlListener;
    private ArrayList<PregnancyTest> mTests;
    /**
     * Overwritten on every getView call; setTestDetails fills whatever views these fields hold, so
     * they must be assigned before it runs.
     */
    private RelativeLayout mReminderTrigger;
    private RelativeLayout mMeterTrigger;
    private TextView mTestNumber;
    private TextView mMeterText;
    private TextView mReminderText;
    private ToggleButton mPositiveToggleButton;
    private ToggleButton mNegativeToggleButton;
    /**
     * Index of the row being bound; setTestDetails reads the test at this index.
     */
    private int mPosition;

    public PregnancyTestsListAdapter(Activity activity,
                                     ArrayList<PregnancyTest> tests,
                                     MonthDayData calendarDay) {

        super(activity, 0, tests);

        this.mActivity = activity;
        this.mTests = tests;
        this.mCalendarDay = calendarDay;

        mCurrentDayState = mCalendarDay.getmCalendarDayDateState();

        CustomDate customDate = new CustomDate(mCalendarDay.getmYear(),
                                               mCalendarDay.getmMonth(),
                                               mCalendarDay.getmDate());

        CustomDate currentDate = new CustomDate(CalendarGlobals.mCurrentYearValue,
                                                CalendarGlobals.mCurrentMonthValue,
                                                CalendarGlobals.mCurrentDateValue);

        // A same-day match wins over the stored state, so today's row counts as Present, which
        // hides the reminder row just as Past does.
        if(currentDate.isSameDay(customDate))
        {
            mCurrentDayState = CalendarGlobals.CalendarDateState.Present;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {

            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_testingpregnancy_item, parent, false);
        }

        // Throws ClassCastException if the Activity does not implement TestControl.
        mTestControlListener = (TestControl)mActivity;
        // A new CycleDatabase is created on each bind, and the handlers below use whichever
        // instance the field holds when they fire.
        mCycleDatabase = new CycleDatabase(mActivity);

        mMeterTrigger           = (RelativeLayout)convertView.findViewById(R.id.testingpregnancy_meter);
        mReminderTrigger        = (RelativeLayout)convertView.findViewById(R.id.testingpregnancy_reminder);
        mTestNumber             = (TextView)convertView.findViewById(R.id.pregnancytestnumber);
        mMeterText              = (TextView)convertView.findViewById(R.id.testingpregnancy_metertext);
        mReminderText           = (TextView)convertView.findViewById(R.id.testingpregnancy_remindertext);

        ImageButton delete      = (ImageButton)convertView.findViewById(R.id.pregnancytest_delete);
        mPositiveToggleButton   = (ToggleButton)convertView.findViewById(R.id.pregnancytesting_postivetoggle);
        mNegativeToggleButton   = (ToggleButton)convertView.findViewById(R.id.pregnancytesting_negativetoggle);

        mPosition = position;

        // The position travels in the tags because mPosition is replaced by each later bind; each
        // handler reads the tag to find its own test.
        mPositiveToggleButton.setTag(mPosition);
        mNegativeToggleButton.setTag(mPosition);
        mReminderTrigger.setTag(mPosition);
        mMeterTrigger.setTag(mPosition);
        delete.setTag(mPosition);

        // Must follow the field assignments above, since it fills the views held in those fields.
        setTestDetails();

        // The fields point at the row bound last; the handlers change the clicked row's views.
        final RelativeLayout reminderTrigger = mReminderTrigger, meterTrigger = mMeterTrigger;

        // Future days get no toggle listeners; setTestDetails also makes their toggles
        // unclickable.
        if(mCurrentDayState != CalendarGlobals.CalendarDateState.Future) {

            mPositiveToggleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    int testIndex = (Integer) view.getTag();

                    // 1 records a positive result in the database; the negative handler writes 0.
                    mCycleDatabase.updateTest(mTests.get(testIndex).getmTestId(), 1);

                    // Once a result is set, any stored reminder for the test is removed from the
                    // cycle database.
                    if(mTests.get(testIndex).getmTestReminder() != null)
                    {
                        mCycleDatabase.deleteReminder(mTests.get(testIndex).getmTestReminder().getmReminderId());
                    }

                    mTests.get(testIndex).setmTestResult(CycleGlobals.TestResult.Positive);
                    ((ToggleButton) view).setChecked(true);
                    reminderTrigger.setVisibility(View.GONE);

                    meterTrigger.setVisibility(View.VISIBLE);

                    // Only a change to the last test calls refreshDayHierarchy on the host: with
                    // three tests, index 2 does, indices 0 and 1 do not.
                    if(testIndex == mTests.size()-1)
                    {
                        mTestControlListener.refreshDayHierarchy();
                    }

                    // Rebinds the rows so setTestDetails reapplies the row state from the updated
                    // test.
                    notifyDataSetChanged();

                    CalendarDayFragment.SetReCalculationRequired(true);
                }
            });

            mNegativeToggleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    int testIndex = (Integer) view.getTag();

                    // Same steps as the positive handler, with 0 and Negative.
                    mCycleDatabase.updateTest(mTests.get(testIndex).getmTestId(), 0);

                    if(mTests.get(testIndex).getmTestReminder() != null)
                    {
                        mCycleDatabase.deleteReminder(mTests.get(testIndex).getmTestReminder().getmReminderId());
                    }

                    mTests.get(testIndex).setmTestResult(CycleGlobals.TestResult.Negative);
                    ((ToggleButton) view).setChecked(true);
                    reminderTrigger.setVisibility(View.GONE);

                    meterTrigger.setVisibility(View.VISIBLE);

                    if(testIndex == mTests.size()-1)
                    {
                        mTestControlListener.refreshDayHierarchy();
                    }

                    notifyDataSetChanged();

                    CalendarDayFragment.SetReCalculationRequired(true);
                }
            });
        }

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int testIndex = (Integer)view.getTag();

                TestReminder reminder = mTests.get(testIndex).getmTestReminder();

                // A reminder has entries in two stores: the calendar database keyed by its
                // reference id and the cycle database keyed by its reminder id; both are removed.
                if(reminder != null) {

                    CalendarDatabase connectDatabase = new CalendarDatabase(mActivity);
                    connectDatabase.deleteReminder(reminder.getmReferenceId());
                    mCycleDatabase.deleteReminder(reminder.getmReminderId());
                }

                mCycleDatabase.deleteTest(mTests.get(testIndex).getmTestId());

                // The last-item check runs before removal, so it compares against a size that
                // still counts the deleted test.
                if(testIndex == mTests.size()-1)
                {
                    mTestControlListener.refreshDayHierarchy();
                }

                // Removal shifts later tests down by one; notifyDataSetChanged rebinds the rows so
                // their tags and numbers match the new indices.
                mTests.remove(testIndex);
                notifyDataSetChanged();

                CalendarDayFragment.SetReCalculationRequired(true);
            }
        });

        mReminderTrigger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int testIndex = (Integer) view.getTag();

                PregnancyTest pregnancyTest = mTests.get(testIndex);

                TestReminder reminder = pregnancyTest.getmTestReminder();
                // 0 is passed to the host when the test has no reminder yet.
                int reminderId = 0;

                if (reminder != null) {

                    reminderId = reminder.getmReminderId();
                }

                mTestControlListener.showReminderFragment(testIndex, pregnancyTest.getmTestId(),
                        reminderId,
                        2,
                        mCalendarDay.getCompressedDate());
            }
        });

        mMeterTrigger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int testIndex = (Integer) view.getTag();

                // The stored value is converted to text and back, so dblVal carries the test's
                // current value to the meter fragment.
                String value = Double.toString(mTests.get(testIndex).getmValue());

                double dblVal = value.length() == 0 ? 0 : Double.parseDouble(value);

                mTestControlListener.showMeterValueFragment(testIndex, 2, dblVal);
            }
        });

        return convertView;
    }

    private void setTestDetails() {

        PregnancyTest test = mTests.get(mPosition);

        // Rows are numbered from 1: position 0 shows "1.".
        mTestNumber.setText(Integer.toString(mPosition + 1) + ".");

        // A null result clears both toggles, as NotTaken does.
        if (test.getmTestResult() != null) {

            switch (mTests.get(mPosition).getmTestResult()) {

                case Positive:
                    mPositiveToggleButton.setChecked(true);
                    mNegativeToggleButton.setChecked(false);
                    break;

                case Negative:
                    mNegativeToggleButton.setChecked(true);
                    mPositiveToggleButton.setChecked(false);
                    break;

                default:
                    mPositiveToggleButton.setChecked(false);
                    mNegativeToggleButton.setChecked(false);
                    break;
            }

        }
        else {

            mPositiveToggleButton.setChecked(false);
            mNegativeToggleButton.setChecked(false);
        }

        // The reminder row appears only for days that are neither Past nor Present and only while
        // no positive result is checked; a negative result leaves it visible.
        if (mCurrentDayState != CalendarGlobals.CalendarDateState.Past
                && mCurrentDayState != CalendarGlobals.CalendarDateState.Present
                && !mPositiveToggleButton.isChecked()) {

            mReminderTrigger.setVisibility(View.VISIBLE);

            if (test.getmTestReminder() == null) {

                mReminderText.setVisibility(View.GONE);
            }
            else {

                TestReminder reminder = test.getmTestReminder();

                // A time-of-day value of 0 selects the am string; any other value selects pm.
                String partOfDay = reminder.getmTimeOfDay() == 0 ?
                        mActivity.getString(R.string.am) : mActivity.getString(R.string.pm);

                String minutes = Integer.toString(reminder.getmMinutes());

                // Pads single-digit minutes: hours 7, minutes 5 and time of day 0 give "7:05"
                // followed by the am string.
                if(minutes.length() <= 1)
                {
                    minutes = "0" + minutes;
                }

                mReminderText.setText(reminder.getmHours() + ":" + minutes + partOfDay);
                mReminderText.setVisibility(View.VISIBLE);
            }
        }
        else {

            mReminderTrigger.setVisibility(View.GONE);
        }

        // The meter row appears once a value exists or either result is checked; its text shows
        // only a non-zero value, so 0 counts as no value.
        if(test.getmValue() != 0 ||
                mPositiveToggleButton.isChecked() ||
                mNegativeToggleButton.isChecked()) {
            mMeterTrigger.setVisibility(View.VISIBLE);

            if(test.getmValue() != 0)
            {
                mMeterText.setText(Double.toString(test.getmValue()));
                mMeterText.setVisibility(View.VISIBLE);
            }
            else
            {
                mMeterText.setVisibility(View.GONE);
            }
        }
        else {

            mMeterTrigger.setVisibility(View.GONE);
        }

        // Future days keep their toggles visible but unclickable.
        if(mCurrentDayState == CalendarGlobals.CalendarDateState.Future)
        {
            mPositiveToggleButton.setClickable(false);
            mNegativeToggleButton.setClickable(false);
        }
    }
}
