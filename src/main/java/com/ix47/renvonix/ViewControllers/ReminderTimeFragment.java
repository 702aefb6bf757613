package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.ix47.renvonix.CycleModels.TestReminder;
import com.ix47.renvonix.DatabaseOperations.CalendarDatabase;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Interfaces.TestControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;

/**
 * Time picker for one test's reminder. OK saves the reminder, as a new one or over the one with
 * the given id, both in the device calendar and in the Reminder table, then passes the test index,
 * the test type and the reminder's row id back to the host through TestControl.
 */
public class ReminderTimeFragment extends Fragment
{
	private static final String TEST_INDEX = "Test Index";
	private static final String TEST_ID = "Test Id";
	private static final String REMINDER_ID = "Reminder Id";
	private static final String TEST_TYPE = "Test Type";
	private static final String COMPRESSED_DATE = "Compressed Date";

	// The time a new reminder starts at, the same 7:00 am the forecast gives its reminders.
	private static final int DEFAULT_HOUR_OF_DAY = 7;

	TestControl mTestControlListener;
	
	private int mTestIndex;
	private int mTestId;
	private int mReminderId;
	private int mTestType;
	private int mCompressedDate;
	private TimePicker mTimePicker;
	private CycleDatabase mCycleDatabase;
	
	/**
	 * testIndex is the test's position in its list, testType 1 for fertility and 2 for
	 * pregnancy, reminderId 0 when the test has no reminder yet, and compressedDate the test day as
	 * yyyymmdd. The values go into the arguments bundle so they are restored when the framework
	 * recreates the fragment.
	 */
	public static ReminderTimeFragment newInstance(int testIndex, int testId, int reminderId, int testType, int compressedDate) 
	{
		ReminderTimeFragment reminderTimeFragment = new ReminderTimeFragment();

		Bundle args = new Bundle();
		args.putInt(TEST_INDEX, testIndex);
		args.putInt(TEST_ID, testId);
		args.putInt(REMINDER_ID, reminderId);
		args.putInt(TEST_TYPE, testType);
		args.putInt(COMPRESSED_DATE, compressedDate);
		reminderTimeFragment.setArguments(args);

		return reminderTimeFragment;
	}
	
	/**
	 * The framework recreates fragments through this no-argument constructor, so it must stay
	 * public.
	 */
	public ReminderTimeFragment()
	{
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mTestIndex = getArguments().getInt(TEST_INDEX);
		mTestId = getArguments().getInt(TEST_ID);
		mReminderId = getArguments().getInt(REMINDER_ID);
		mTestType = getArguments().getInt(TEST_TYPE);
		mCompressedDate = getArguments().getInt(COMPRESSED_DATE);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The host must implement TestControl; otherwise the listener stays null and both buttons
		// throw on click.
		if(activity instanceof TestControl)
		{
			mTestControlListener = (TestControl) activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.fragment_remindertime, container, false);

		ImageButton cancelButton = (ImageButton)fragmentView.findViewById(R.id.remindertime_cancel);
		ImageButton okButton = (ImageButton)fragmentView.findViewById(R.id.remindertime_ok);
		mTimePicker = (TimePicker)fragmentView.findViewById(R.id.remindertime_picker);

		mCycleDatabase = new CycleDatabase(getActivity());

		// The test rows show reminders with am and pm, so the picker does the same.
		mTimePicker.setIs24HourView(false);

		int hourOfDay = DEFAULT_HOUR_OF_DAY;
		int minutes = 0;

		// An existing reminder opens at its stored time.
		if(mReminderId != 0)
		{
			TestReminder reminder = mCycleDatabase.getReminder(mReminderId);

			if(reminder != null)
			{
				// The stored hours may read 12 for noon and 13 for 1 pm (see
				// CalendarDataUtils.extractTimeDetails), so they are taken modulo 12 before the
				// afternoon is added back.
				hourOfDay = (reminder.getmHours() % 12) + ((reminder.getmTimeOfDay() == 1) ? 12 : 0);
				minutes = reminder.getmMinutes();
			}
		}

		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minutes);

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTestControlListener.cancel();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int reminderRowId = saveReminder();
				
				mTestControlListener.okReminderFragment(mTestIndex, mTestType, reminderRowId);
			}
		});

		return fragmentView;
	}

	/**
	 * Writes the picked time and returns the reminder's row id. Hours are kept from 0 to 11 with
	 * the time of day 0 for am and 1 for pm, the way CalendarDatabase.setDayAndTime reads them
	 * (Calendar.HOUR and Calendar.AM_PM): 12:30 pm is 0, 30, 1.
	 */
	private int saveReminder()
	{
		int hourOfDay = mTimePicker.getCurrentHour();
		int minutes = mTimePicker.getCurrentMinute();
		int hours = hourOfDay % 12;
		int timeOfDay = (hourOfDay < 12) ? 0 : 1;

		String message = (mTestType == 1) ? getString(R.string.take_fertility_test) :
				getString(R.string.take_pregnancy_test);

		// The constructor also stores the user's device calendar id in UserData.mCurrentUser, so
		// it runs before that id is read.
		CalendarDatabase calendarDatabase = new CalendarDatabase(getActivity());

		TestReminder reminder = null;
		if(mReminderId != 0)
			reminder = mCycleDatabase.getReminder(mReminderId);

		if(reminder == null)
		{
			reminder = new TestReminder(mTestId, hours, minutes, timeOfDay, message);

			// addReminder sets the calendar event id as the reminder's reference id, so it runs
			// before the row is written. As in CycleForecastUtils.createReminder, the row is kept
			// only when the device calendar took the event; otherwise the id stays 0 and the test
			// shows no reminder.
			if(calendarDatabase.addReminder(reminder, UserData.mCurrentUser.getmCalendarId(), mCompressedDate))
				mCycleDatabase.addReminder(reminder);
		}
		else
		{
			reminder.setmHours(hours);
			reminder.setmMinutes(minutes);
			reminder.setmTimeOfDay(timeOfDay);
			reminder.setmMessage(message);

			// A reminder made without a calendar event has no reference id to update.
			if(reminder.getmReferenceId() != null)
				calendarDatabase.updateReminder(reminder, mCompressedDate);

			mCycleDatabase.updateReminder(reminder.getmReminderId(), reminder.getmCompressedTime(), reminder.getmMessage());
		}

		return reminder.getmReminderId();
	}
}
