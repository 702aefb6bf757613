/*
 * Binds each fertility test of one calendar day to a row with its number, positive and negative
 * toggles, a meter trigger, a reminder trigger and a delete button. Clicks write the change to
 * CycleDatabase, update the shared mTests list, rebind the list with notifyDataSetChanged and set
 * CalendarDayFragment's recalculation flag, while the host Activity, cast to TestControl, opens
 * the reminder and meter dialogs and refreshes the day. The day's state decides editing: toggles
 * get handlers only on days that are not Future, and reminders show only on days that are neither
 * Past nor Present.
 */
package com.ix47.renvonix.ExtAdapters;

import android.app.Activity;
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
import com.ix47.renvonix.CycleModels.FertilityTest;
import com.ix47.renvonix.CycleModels.TestReminder;
import com.ix47.renvonix.Database.CustomDate;
import com.ix47.renvonix.DatabaseOperations.CalendarDatabase;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Interfaces.TestControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.ViewControllers.CalendarDayFragment;

import java.util.ArrayList;

public class FertilityTestsListAdapter extends ArrayAdapter<FertilityTest>
{
    private Activity mActivity;
    /**
     * setTestDetails reads these widgets, so getView must look them up for the current row before
     * calling it.
     */
    private ToggleButton mPositiveToggleButton;
    private ToggleButton mNegativeToggleButton;
    private RelativeLayout mMeterTrigger;
    private RelativeLayout mReminderTrigger;
    private TextView mReminderText;
    private TextView mMeterText;
    private TextView mTestNumber;
    /**
     * The same list is passed to the ArrayAdapter superclass, so removing from it changes getCount
     * once notifyDataSetChanged runs.
     */
    private ArrayList<FertilityTest> mTests;
    private MonthDayData mCalendarDay;
    private CycleDatabase mCycleDatabase;

    private TestControl mTestControlListener;
    /**
     * Fixed for the adapter's life; decides whether the toggles get handlers and whether reminders
     * show.
     */
    private CalendarGlobals.CalendarDateState mCurrentDayState;
    private int mPosition;

    public FertilityTestsListAdapter(Activity activity, ArrayList<FertilityTest> tests, MonthDayData selectedCalendarDay)
    {
        super(activity, 0, tests);

        mActivity = activity;
        mTests = tests;

        mCalendarDay = selectedCalendarDay;
        mCurrentDayState = mCalendarDay.getmCalendarDayDateState();

        // test if this is today so that its state is registered as "present"
        CustomDate selectedDate = new CustomDate( mCalendarDay.getmYear(),
                mCalendarDay.getmMonth(),
                mCalendarDay.getmDate() );

        // Built from CalendarGlobals' current date values at construction time, so a later change
        // to those values does not update mCurrentDayState.
        CustomDate systemDate = new CustomDate( CalendarGlobals.mCurrentYearValue, CalendarGlobals.mCurrentMonthValue, CalendarGlobals.mCurrentDateValue );

        if ( systemDate.isSameDay( selectedDate ) )
            mCurrentDayState = CalendarGlobals.CalendarDateState.Present;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        // reuse/initialse relevant UI components
        if (rowView == null )
            rowView = mActivity.getLayoutInflater().inflate(R.layout.list_testingfertility_item, parent, false);

        // The host Activity must implement TestControl, or this cast throws ClassCastException; a
        // new CycleDatabase is also created on every bind.
        mTestControlListener = (TestControl) mActivity;
        mCycleDatabase = new CycleDatabase(mActivity);

        mMeterTrigger = (RelativeLayout) rowView.findViewById(R.id.testingfertility_meter);
        mReminderTrigger = (RelativeLayout) rowView.findViewById(R.id.testingfertility_reminder);
        mTestNumber = (TextView) rowView.findViewById(R.id.fertilitytestnumber);

        mMeterText = (TextView) rowView.findViewById(R.id.testingfertility_metertext);
        mReminderText = (TextView) rowView.findViewById(R.id.testingfertility_remindertext);

        ImageButton deleteButton = (ImageButton) rowView.findViewById(R.id.fertilitytest_delete);
        mPositiveToggleButton = (ToggleButton) rowView.findViewById(R.id.fertilitytesting_postivetoggle);
        mNegativeToggleButton = (ToggleButton) rowView.findViewById(R.id.fertilitytesting_negativetoggle);

        // Each clickable view carries its row position as a tag; the handlers read the tag rather
        // than mPosition to find their test, e.g. a click in the second row reads 1.
        mPosition = position;

        mPositiveToggleButton.setTag(mPosition);
        mNegativeToggleButton.setTag(mPosition);
        mMeterTrigger.setTag(mPosition);
        mReminderTrigger.setTag(mPosition);
        deleteButton.setTag(mPosition);

        setTestDetails(position);

        // The fields point at the row bound last; the handlers change the clicked row's views.
        final RelativeLayout reminderTrigger = mReminderTrigger, meterTrigger = mMeterTrigger;

        // On Future days no toggle handler is set and setTestDetails also makes the toggles
        // unclickable, so no result can be recorded for such a day.
        if (mCurrentDayState != CalendarGlobals.CalendarDateState.Future)
        {
            mPositiveToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int testIndex = (int) v.getTag();
                    // Writes result 1 for a positive test; the negative handler writes 0 instead.
                    mCycleDatabase.updateTest(mTests.get(testIndex).getmTestId(), 1);

                    // if test has a reminder associated with it, delete it.
                    if (mTests.get(testIndex).getmTestReminder() != null) {
                        mCycleDatabase.deleteReminder(mTests.get(testIndex).getmTestReminder().getmReminderId());
                    }

                    // The in-memory result is updated too, so the rebind below shows the new
                    // toggle state without reloading from the database.
                    mTests.get(testIndex).setmTestResult(CycleGlobals.TestResult.Positive);

                    ((ToggleButton) v).setChecked(true);
                    // Only the clicked row is changed here; the full rebind below then reapplies
                    // setTestDetails' visibility rules to every row.
                    reminderTrigger.setVisibility(View.GONE);
                    meterTrigger.setVisibility(View.VISIBLE);

                    // if this is the last test of the day.
                    if (testIndex == mTests.size() - 1) {
                        mTestControlListener.refreshDayHierarchy();
                    }

                    notifyDataSetChanged();

                    // Sets the fragment's recalculation flag after every result change.
                    CalendarDayFragment.SetReCalculationRequired(true);
                }
            });

            mNegativeToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int testIndex = (int) v.getTag();
                    mCycleDatabase.updateTest(mTests.get(testIndex).getmTestId(), 0);

                    // if test has a reminder associated with it, delete it.
                    if (mTests.get(testIndex).getmTestReminder() != null) {
                        mCycleDatabase.deleteReminder(mTests.get(testIndex).getmTestReminder().getmReminderId());
                    }

                    mTests.get(testIndex).setmTestResult(CycleGlobals.TestResult.Negative);

                    ((ToggleButton) v).setChecked(true);
                    reminderTrigger.setVisibility(View.GONE);
                    meterTrigger.setVisibility(View.VISIBLE);

                    // if this is the last test of the day.
                    if (testIndex == mTests.size() - 1) {
                        mTestControlListener.refreshDayHierarchy();
                    }

                    notifyDataSetChanged();

                    CalendarDayFragment.SetReCalculationRequired(true);
                }
            });
        }

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                int testIndex = (int) v.getTag();

                // Deletes the reminder from both stores: the calendar entry by its reference id
                // and the cycle entry by its reminder id.
                TestReminder testReminder = mTests.get(testIndex).getmTestReminder();

                // if test has a reminder associated with it:
                if (testReminder != null) {
                    CalendarDatabase calendarDatabase = new CalendarDatabase( mActivity );
                    calendarDatabase.deleteReminder( testReminder.getmReferenceId() );
                    mCycleDatabase.deleteReminder(testReminder.getmReminderId());
                }

                mCycleDatabase.deleteTest(mTests.get(testIndex).getmTestId());

                // Checked before the removal, while the size still counts the deleted test; e.g.
                // with 3 tests, deleting index 2 gives 2 == 3 - 1 and refreshes the day.
                if (testIndex == mTests.size() - 1)
                    mTestControlListener.refreshDayHierarchy();

                mTests.remove(testIndex);

                // Rebinding every row also renumbers the rows and resets their tags, since
                // positions after the removed index shift down by one.
                notifyDataSetChanged();

                CalendarDayFragment.SetReCalculationRequired(true);
            }
        });

        mReminderTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int testIndex = (int) view.getTag();

                FertilityTest selectedTest = mTests.get(testIndex);
                TestReminder testReminder = selectedTest.getmTestReminder();
                // Passes 0 as the reminder id when the test has no reminder yet.
                int currentReminderId = (testReminder == null) ? 0 : testReminder.getmReminderId();
                mTestControlListener.showReminderFragment(testIndex, mTests.get(testIndex).getmTestId(), currentReminderId, 1, mCalendarDay.getCompressedDate());
            }
        });

        mMeterTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int testIndex = (int) view.getTag();

                FertilityTest test = mTests.get(testIndex);
                // Round-trips the stored value through text; an unset value of 0.0 gives "0.0" and
                // passes 0.0 to the meter dialog.
                String meterValueText = Double.toString(test.getmValue());
                double currentMeterValue = (meterValueText.length() == 0) ? 0d : Double.parseDouble(meterValueText);
                mTestControlListener.showMeterValueFragment(testIndex, 1, currentMeterValue);
            }
        });

        return rowView;
    }

    /**
     * Fills the widgets most recently looked up by getView from the test at the given position.
     */
    private void setTestDetails(int position)
    {
        FertilityTest test = mTests.get(position);
        // Numbers rows from 1, so position 0 shows "1.".
        mTestNumber.setText( Integer.toString( position + 1 ) + "." );

        // A null result, or any value other than Positive or Negative, clears both toggles,
        // because a reused row keeps the checked state of the test it showed before.
        if (test.getmTestResult() != null)
        {
            switch (mTests.get(position).getmTestResult())
            {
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
        else
        {
            mPositiveToggleButton.setChecked(false);
            mNegativeToggleButton.setChecked(false);
        }

        // show reminder only if
        // (1) day is not in the past
        // (2) day is not today
        //(3) positive test hasn't been recorded.
        if (mCurrentDayState != CalendarGlobals.CalendarDateState.Past && mCurrentDayState != CalendarGlobals.CalendarDateState.Present && !mPositiveToggleButton.isChecked()) {
            mReminderTrigger.setVisibility(View.VISIBLE);

            if (test.getmTestReminder() == null)
                mReminderText.setVisibility(View.GONE);
            else {
                TestReminder reminder = test.getmTestReminder();
                // mTimeOfDay 0 selects the am string and any other value pm; e.g. hours 9, minutes
                // 5 and time 0 give "9:05" followed by the am text.
                String amText = (reminder.getmTimeOfDay() == 0) ? mActivity.getString( R.string.am ) :
                        mActivity.getString( R.string.pm );

                String minutesText = Integer.toString(reminder.getmMinutes());
                if ( minutesText.length() <= 1 )
                    minutesText =  "0" + minutesText;

                mReminderText.setText( reminder.getmHours() + ":" + minutesText + amText );
                mReminderText.setVisibility( View.VISIBLE );
            }
        }
        else
            mReminderTrigger.setVisibility(View.GONE);

        // The meter trigger shows once a value exists or either result is recorded, but its text
        // shows only a nonzero value; e.g. a Negative test with 0.0 shows the trigger without any
        // text.
        if (test.getmValue() != 0.0 || mPositiveToggleButton.isChecked() || mNegativeToggleButton.isChecked())
        {
            mMeterTrigger.setVisibility(View.VISIBLE);
            if (test.getmValue() != 0.0)
            {
                mMeterText.setText(Double.toString(test.getmValue()));
                mMeterText.setVisibility(View.VISIBLE);
            }
            else
                mMeterText.setVisibility(View.GONE);
        }
        else
            mMeterTrigger.setVisibility(View.GONE);

        // On Future days both toggles are read-only, matching the handlers that getView leaves
        // out.
        if (mCurrentDayState == CalendarGlobals.CalendarDateState.Future)
        {
            mPositiveToggleButton.setClickable(false);
            mNegativeToggleButton.setClickable(false);
        }
    }
}
