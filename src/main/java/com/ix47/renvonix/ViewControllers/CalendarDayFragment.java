/*
 * Shows and edits one tracked day: period status and intensity, spotting level, sexual activity,
 * notes, and fertility and pregnancy tests. newInstance stores a month index and day index,
 * onCreate reads them, and onCreateView uses them to find the MonthDayData in the
 * MonthCalendarData singleton, then loads the cycle day and its tests from CycleDatabase. Most
 * taps write to the database at once, while notes and any cycle recalculation wait for the Done
 * button. The host activity is reached through its CalendarDayFragmentControl and TestControl
 * interfaces, and can call the public methods here to push meter values, reminders and refreshes
 * back in.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ix47.renvonix.CalendarModels.CalendarDataUtils;
import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.CalendarModels.MonthCalendarData;
import com.ix47.renvonix.CalendarModels.MonthData;
import com.ix47.renvonix.CalendarModels.MonthDayData;
import com.ix47.renvonix.CycleModels.CalculationsThread;
import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.CycleModels.CycleGlobals;
import com.ix47.renvonix.CycleModels.FertilityTest;
import com.ix47.renvonix.CycleModels.PregnancyTest;
import com.ix47.renvonix.CycleModels.TestReminder;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.ExtAdapters.FertilityTestsListAdapter;
import com.ix47.renvonix.ExtAdapters.PregnancyTestsListAdapter;
import com.ix47.renvonix.ExtViews.NonScrollableListView;
import com.ix47.renvonix.Interfaces.CalendarDayFragmentControl;
import com.ix47.renvonix.Interfaces.TestControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.Log;

import java.util.ArrayList;
import java.util.Locale;

public class CalendarDayFragment extends Fragment{

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String MONTH_INDEX = "Month Index";
    private static final String DAY_INDEX = "Day Index";

    private TextView mWeekDayText, mDateText, mMonthYearText, mPeriodSummaryText, mSpottingSummaryText;
    private LinearLayout mPeriodLayout, mTestsLayout, mMoreLayout, mNotesLayout, mPeriodContent, mSpottingContent, mCalendarDayBackground;
    private RelativeLayout mPeriodToggleLayout, mSpottingToggleLayout, mSexualActivityToggleLayout, mAddFertilityTestLayout, mAddPregnancyTestLayout;
    private FrameLayout mNotesToggleLayout,mNotesContent;
    private TableLayout mPeriodIntensityToggleOptions;
    private ScrollView mCalendarDayScroll;

    /**
     * Day cell taken from MonthCalendarData.mAdaptedMonthDays at [mMonthIndex][mDayIndex]; its
     * cycle day id is the key for every database call in this fragment.
     */
    private MonthDayData mCalendarDay;
    /**
     * mCycleDay is the working day record, replaced by database reloads in updateDayHierarchy and
     * in the Done handler; mOriginalCycleDay is a database snapshot taken in onCreateView and
     * handed to reCalculateCycles as the state before editing.
     */
    private CycleDayData mCycleDay, mOriginalCycleDay;
    private Button mDoneButton;
    private EditText  mNotesText;
    /**
     * Index order matters to every handler: spotting buttons are 0 Clear, 1 Low, 2 Medium, 3 High;
     * period intensity buttons are 0 Low, 1 Medium, 2 High, with no button for Clear.
     */
    private ToggleButton mSexualActivityToggle, mPeriodToggle, mSpottingToggle[] = new ToggleButton[4], mPeriodIntensityToggle[] = new ToggleButton[3];

    /**
     * These lists are handed to the test list adapters; the add handlers append to these same
     * lists before notifying the adapters, and setMeterValue and setReminder index into them by
     * position.
     */
    private ArrayList<FertilityTest> mFertilityTests = new ArrayList<>();
    private ArrayList<PregnancyTest> mPregnancyTests = new ArrayList<>();
    private FertilityTestsListAdapter mFertilityTestsListAdapter;
    private PregnancyTestsListAdapter mPregnancyTestsListAdapter;
    private NonScrollableListView mFertilityTestsList, mPregnancyTestsList;

    /**
     * mMonthIndex and mDayIndex locate the day in MonthCalendarData; mMonthIndex is also passed
     * back to the host by done().
     */
    private int mMonthIndex, mDayIndex, firstOverridingFertilityStatus;
    /**
     * Cycle id used by showDayOptions to look up the cycle type, length and day position; the
     * no-cycles period handler reads it again from the database after recalculating.
     */
    private int mCycleDayCycleId;

    /**
     * Static, so one flag is shared by every instance. Adding a test, tapping the period toggle or
     * calling SetReCalculationRequired sets it, and the Done handler reads it. Done never clears
     * it, so it stays set until SetReCalculationRequired(false) is called.
     */
    private static boolean reCalculationRequired = false;

    /**
     * Vertical scroll position applied when the notes section is expanded; at its starting value
     * of 0 that scrolls to the top.
     */
    private int notesOffset = 0;

    /**
     * Set by any change to period or bleed intensity; Done then sends the "SpottingChanged"
     * broadcast so that listeners can redraw the day.
     */
    private boolean dayIconUpdateRequired = false;

    /**
     * Captured in onCreate for the Queries and CalculationsThread calls made from click handlers.
     */
    private Activity mActivity;


    private CalendarDayFragmentControl mCalendarDayFragmentControlListener;
    private TestControl mTestControlListener;

    /**
     * Created in onCreateView, so no handler can run before it exists; each tap that changes data
     * writes through this object immediately.
     */
    private CycleDatabase mCycleDatabase;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel in the Bundle set by newInstance instead.
     */
    public CalendarDayFragment() {

    }

    /**
     * Puts the two indexes in the arguments Bundle, which the framework keeps when it recreates
     * the fragment, so onCreate can read them again.
     */
    public static CalendarDayFragment newInstance(int monthIndex, int dayIndex) {
        CalendarDayFragment fragment = new CalendarDayFragment();
        Bundle args = new Bundle();
        args.putInt(MONTH_INDEX, monthIndex);
        args.putInt(DAY_INDEX, dayIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Only CalendarDayFragmentControl is checked, and the same object is then cast to
        // TestControl. The host must therefore implement both, or the cast fails; a host
        // implementing neither leaves both listener fields null.
        if (activity instanceof CalendarDayFragmentControl)
        {
            mCalendarDayFragmentControlListener = (CalendarDayFragmentControl) activity;
            mTestControlListener = (TestControl) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Precondition: the fragment was built through newInstance, since getArguments() has no
        // Bundle otherwise.
        mMonthIndex = getArguments().getInt(MONTH_INDEX);
        mDayIndex = getArguments().getInt(DAY_INDEX);

        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_calendarday, parent, false);

        // Both indexes must be in range for mAdaptedMonthDays, otherwise get() throws and the view
        // is never built.
        mCalendarDay = MonthCalendarData.get(getActivity()).mAdaptedMonthDays.get(mMonthIndex).get(mDayIndex);

        MonthData monthData = MonthCalendarData.get(getActivity()).mMonths.get(mMonthIndex);

        mCycleDatabase = new CycleDatabase(getActivity());

        // Test type 1 is the fertility type, as the FertilityTest created below and
        // setMeterValue's meterType 1 both show; type 2 is pregnancy.
        firstOverridingFertilityStatus = mCycleDatabase.getOverridingTestResult(mCalendarDay.getmCycleDay().getmDayId(), 1);

        mCycleDay = mCalendarDay.getmCycleDay();

        // Read separately from the database, not from the calendar cell, so it still holds the
        // stored values after handlers change mCycleDay.
        mOriginalCycleDay = mCycleDatabase.getCycleDayObject(mCalendarDay.getmCycleDay().getmDayId());

        mCycleDayCycleId = mCalendarDay.getmCycleDay().getmCycleId();

        // Replaces the empty lists created at field initialisation with the tests stored for this
        // day id.
        mFertilityTests = mCycleDatabase.getFertilityTests(mCalendarDay.getmCycleDay().getmDayId());

        mPregnancyTests = mCycleDatabase.getPregnancyTests(mCalendarDay.getmCycleDay().getmDayId());

        mCalendarDayScroll = (ScrollView) rootView.findViewById(R.id.calendarday_scroll);

        mPeriodLayout = (LinearLayout) rootView.findViewById(R.id.calendardayfull_period);

        mTestsLayout = (LinearLayout) rootView.findViewById(R.id.calendardafull_tests);

        mMoreLayout = (LinearLayout) rootView.findViewById(R.id.calendardafull_more);

        mNotesLayout = (LinearLayout) rootView.findViewById(R.id.calendardayfull_notes);

        mPeriodToggleLayout = (RelativeLayout) rootView.findViewById(R.id.period_contenttogglelayout);

        mSpottingToggleLayout = (RelativeLayout) rootView.findViewById(R.id.spotting_contenttogglelayout);

        mNotesToggleLayout = (FrameLayout) rootView.findViewById(R.id.notes_contenttogglelayout);

        mSexualActivityToggleLayout = (RelativeLayout) rootView.findViewById(R.id.sexualactivity_togglelayout);

        mSexualActivityToggle = (ToggleButton) rootView.findViewById(R.id.sexualactivity_toggle);

        mPeriodToggle = (ToggleButton) rootView.findViewById(R.id.period_yntoggle);

        mPeriodSummaryText = (TextView) rootView.findViewById(R.id.period_summary);

        mPeriodIntensityToggle[0] = (ToggleButton) rootView.findViewById(R.id.period_intensitylow);

        mPeriodIntensityToggle[1] = (ToggleButton) rootView.findViewById(R.id.period_intensitymedium);

        mPeriodIntensityToggle[2] = (ToggleButton) rootView.findViewById(R.id.period_intensityhigh);

        mPeriodContent = (LinearLayout) rootView.findViewById(R.id.period_content);

        mPeriodIntensityToggleOptions = (TableLayout) rootView.findViewById(R.id.period_intensitytoggleoptions);

        mSpottingToggle[0] = (ToggleButton) rootView.findViewById(R.id.spotting_toggleclear);

        mSpottingToggle[1] = (ToggleButton) rootView.findViewById(R.id.spotting_togglelow);

        mSpottingToggle[2] = (ToggleButton) rootView.findViewById(R.id.spotting_togglemedium);

        mSpottingToggle[3] = (ToggleButton) rootView.findViewById(R.id.spotting_togglehigh);

        mSpottingSummaryText = (TextView) rootView.findViewById(R.id.spotting_summary);

        mSpottingContent = (LinearLayout) rootView.findViewById(R.id.spotting_content);

        mNotesContent = (FrameLayout) rootView.findViewById(R.id.notes_content);

        mNotesText = (EditText) rootView.findViewById(R.id.notes_text);

        mDoneButton = (Button) rootView.findViewById(R.id.calendarday_donebutton);

        mWeekDayText = (TextView) rootView.findViewById(R.id.calendarday_weekday);

        mDateText = (TextView) rootView.findViewById(R.id.calendarday_date);

        mMonthYearText = (TextView) rootView.findViewById(R.id.calendarday_monthyear);

        mAddFertilityTestLayout = (RelativeLayout) rootView.findViewById(R.id.fertilitytesting_addtestlayout);

        mAddPregnancyTestLayout = (RelativeLayout) rootView.findViewById(R.id.pregnancytesting_addtestlayout);

        mCalendarDayBackground = (LinearLayout) rootView.findViewById(R.id.calendarday_background);

        mFertilityTestsList = (NonScrollableListView) rootView.findViewById(R.id.testingfertility_list);

        // The adapter gets the day cell as well as the list, so each row can see which day its
        // test belongs to.
        mFertilityTestsListAdapter = new FertilityTestsListAdapter(getActivity(), mFertilityTests, mCalendarDay);

        mFertilityTestsList.setExpanded(true);

        mFertilityTestsList.setAdapter(mFertilityTestsListAdapter);

        mPregnancyTestsList = (NonScrollableListView) rootView.findViewById(R.id.testingpregnancy_list);

        mPregnancyTestsListAdapter = new PregnancyTestsListAdapter(getActivity(), mPregnancyTests, mCalendarDay);

        mPregnancyTestsList.setExpanded(true);

        mPregnancyTestsList.setAdapter(mPregnancyTestsListAdapter);

        mWeekDayText.setText(mCalendarDay.getmDay());

        mDateText.setText(Integer.toString(mCalendarDay.getmDate()));

        // The header format depends on the device locale; see getMonthYearDisplayName.
        mMonthYearText.setText(getMonthYearDisplayName(monthData, Locale.getDefault()));

        // Runs before any listener is attached. setChecked never fires an OnClickListener anyway,
        // so setting up the initial button states writes nothing to the database.
        setCycleCalendarDay();

        // The three intensity buttons act as one choice: the other two are unchecked, the tapped
        // one is checked again, as the spotting buttons are, and its level is saved at once. The
        // database stores the enum ordinal, so reordering BleedIntensity changes what stored
        // values mean.
        mPeriodIntensityToggle[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Low);
                mCycleDatabase.updateBleedIntensity(mCalendarDay.getmCycleDay().getmDayId(), CycleGlobals.BleedIntensity.Low.ordinal());
                if(mPeriodIntensityToggle[1].isChecked()){
                    mPeriodIntensityToggle[1].setChecked(false);
                }
                if(mPeriodIntensityToggle[2].isChecked()){
                    mPeriodIntensityToggle[2].setChecked(false);
                }
                mPeriodIntensityToggle[0].setChecked(true);
                // Only marks the icon for refresh; the broadcast itself is sent when Done is
                // pressed.
                dayIconUpdateRequired = true;
            }
        });

        // Same steps as the Low handler, with Medium and button 1.
        mPeriodIntensityToggle[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Medium);
                mCycleDatabase.updateBleedIntensity(mCalendarDay.getmCycleDay().getmDayId(), CycleGlobals.BleedIntensity.Medium.ordinal());
                if(mPeriodIntensityToggle[0].isChecked()){
                    mPeriodIntensityToggle[0].setChecked(false);
                }
                if(mPeriodIntensityToggle[2].isChecked()){
                    mPeriodIntensityToggle[2].setChecked(false);
                }
                mPeriodIntensityToggle[1].setChecked(true);
                dayIconUpdateRequired = true;
            }
        });

        // Same steps as the Low handler, with High and button 2; clearing button 1 before button 0
        // makes no difference to the result.
        mPeriodIntensityToggle[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.High);
                mCycleDatabase.updateBleedIntensity(mCalendarDay.getmCycleDay().getmDayId(), CycleGlobals.BleedIntensity.High.ordinal());
                if(mPeriodIntensityToggle[1].isChecked()){
                    mPeriodIntensityToggle[1].setChecked(false);
                }
                if(mPeriodIntensityToggle[0].isChecked()){
                    mPeriodIntensityToggle[0].setChecked(false);
                }
                mPeriodIntensityToggle[2].setChecked(true);
                dayIconUpdateRequired = true;
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Users in no-cycles mode skip the notes save and the recalculation, but done()
                // and the icon broadcast below still happen.
                if(!UserData.mCurrentUser.issNoCycles())
                {
                    InputMethodManager imm = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Closes the keyboard opened by the notes field before the host leaves this
                    // screen.
                    imm.hideSoftInputFromWindow(mNotesText.getWindowToken(), 0);

                    String notes = mNotesText.getText().toString();
                    // Notes are saved on every Done, even if unchanged; an empty field stores an
                    // empty string.
                    mCycleDatabase.updateNotes(mCalendarDay.getmCycleDay().getmDayId(), notes);

                    if(reCalculationRequired)
                    {
                        Queries queries = new Queries(mActivity);
                        int dayId = mCalendarDay.getmCycleDay().getmDayId();
                        // Reloads the stored row so the recalculation starts from what the
                        // handlers wrote to the database, including intensity and the pregnancy
                        // flag set when a test was added.
                        mCycleDay = queries.getCycleDay(dayId);

                        mCycleDay.setsPeriodDay(mPeriodToggle.isChecked());

                        // A checked period toggle also clears the fertile and pregnancy flags, so
                        // the day enters the recalculation only as a period day; an unchecked
                        // toggle leaves those flags as they were stored.
                        if(mPeriodToggle.isChecked())
                        {
                            mCycleDay.setsPeriodDay(true);
                            mCycleDay.setsFertileDay(false);
                            mCycleDay.setsPregnancyDay(false);
                        }
                        else
                        {
                            mCycleDay.setsPeriodDay(false);
                        }

                        // The second constructor argument is true here and in the no-cycles branch
                        // of the period handler.
                        new CalculationsThread(getActivity(), true).forceReCalculateCycles(mCycleDay);
                    }
                }

                // Runs before the broadcast, so the host is told first whether or not anything
                // changed.
                mCalendarDayFragmentControlListener.done(mMonthIndex);

                if(dayIconUpdateRequired){
                    // Receivers filter on the "sync_action" action and read the "syncOption"
                    // extra; both strings must match on the receiving side.
                    Intent intent = new Intent("sync_action");
                    intent.putExtra("syncOption", "SpottingChanged");
                    Log.d("Sending broadcast ", "SpottingChanged");
                    getContext().sendBroadcast(intent);
                }

            }
        });

        mPeriodToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expander pattern used for period, spotting and notes: the open drawable is shown
                // while the content is hidden, and the close drawable while it is shown.
                if(mPeriodContent.getVisibility() == View.VISIBLE)
                {
                    mPeriodContent.setVisibility(View.GONE);
                    mPeriodToggleLayout.setBackgroundResource(R.drawable.expander_open_holo_light);
                }
                else
                {
                    mPeriodContent.setVisibility(View.VISIBLE);
                    mPeriodToggleLayout.setBackgroundResource(R.drawable.expander_close_holo_light);
                }
            }
        });

        mSpottingToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSpottingContent.getVisibility() == View.VISIBLE)
                {
                    mSpottingContent.setVisibility(View.GONE);
                    mSpottingToggleLayout.setBackgroundResource(R.drawable.expander_open_holo_light);
                }
                else
                {
                    mSpottingContent.setVisibility(View.VISIBLE);
                    mSpottingToggleLayout.setBackgroundResource(R.drawable.expander_close_holo_light);
                }
            }
        });

        mNotesToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNotesContent.getVisibility() == View.VISIBLE) {
                    mNotesContent.setVisibility(View.GONE);
                    mNotesToggleLayout.setBackgroundResource(R.drawable.expander_open_holo_light);
                } else {
                    mNotesContent.setVisibility(View.VISIBLE);
                    mNotesToggleLayout.setBackgroundResource(R.drawable.expander_close_holo_light);

                    // Scrolls only on expand, so collapsing leaves the scroll position where it
                    // is.
                    mCalendarDayScroll.scrollTo(0, notesOffset);
                }
            }
        });

        mSexualActivityToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row is the click target. The toggle is flipped by hand, and the new
                // state is written to the database first.
                if(!mSexualActivityToggle.isChecked())
                {
                    mCycleDatabase.updateSexualActivityStatus(mCalendarDay.getmCycleDay().getmDayId(), true);
                    mSexualActivityToggle.setChecked(true);
                }
                else
                {
                    mCycleDatabase.updateSexualActivityStatus(mCalendarDay.getmCycleDay().getmDayId(), false);
                    mSexualActivityToggle.setChecked(false);
                }
            }
        });

        mAddFertilityTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any new test changes the inputs of the cycle calculation, so Done must
                // recalculate.
                reCalculationRequired = true;
                // Placeholder test for this day, with test type 1 (fertility). The object returned
                // by addFertilityTest is the one kept, so later updates use the test id it
                // carries.
                FertilityTest temporaryFertilityTest = new FertilityTest(mCalendarDay.getmCycleDay().getmDayId(), 0, 0.0, 1);
                FertilityTest fertilityTest = mCycleDatabase.addFertilityTest(temporaryFertilityTest);
                mFertilityTests.add(fertilityTest);
                mFertilityTestsListAdapter.notifyDataSetChanged();
                // Lets the host refresh views that depend on this day's tests.
                mTestControlListener.refreshDayHierarchy();
            }
        });

        mAddPregnancyTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reCalculationRequired = true;
                // Same as the fertility case, but with test type 2 (pregnancy).
                PregnancyTest temporaryPregnancyTest = new PregnancyTest(mCalendarDay.getmCycleDay().getmDayId(), 0, 0.0, 2);
                PregnancyTest pregnancyTest = mCycleDatabase.addPregnancyTest(temporaryPregnancyTest);
                mPregnancyTests.add(pregnancyTest);

                // Only the first pregnancy test on a day not yet flagged marks it as a pregnancy
                // day, both in memory and in the database (status 1). Example: a day with no tests
                // gets one added, so size is 1 and the flag is set; a second test gives size 2 and
                // this block is skipped.
                if((!mCycleDay.issPregnancyDay()) && (mPregnancyTests.size() == 1)){
                    mCycleDay.setsPregnancyDay(true);
                    mCycleDatabase.updatePregnancyStatus(mCalendarDay.getmCycleDay().getmDayId(), 1);
                }

                mPregnancyTestsListAdapter.notifyDataSetChanged();
                mTestControlListener.refreshDayHierarchy();
            }
        });

        // The four spotting buttons act as one choice, like the period intensity buttons. Spotting
        // and period intensity write the same mBleedIntensity value and the same database column;
        // updateDayHierarchy decides which group shows it from the period flag.
        mSpottingToggle[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSpottingToggle[1].isChecked())
                {
                    mSpottingToggle[1].setChecked(false);
                }
                if(mSpottingToggle[2].isChecked())
                {
                    mSpottingToggle[2].setChecked(false);
                }
                if(mSpottingToggle[3].isChecked())
                {
                    mSpottingToggle[3].setChecked(false);
                }
                // The summary text is updated with the choice, so the collapsed section still
                // shows the chosen level.
                mSpottingSummaryText.setText(R.string.Clear);
                mCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Clear);
                mCycleDatabase.updateBleedIntensity(mCalendarDay.getmCycleDay().getmDayId(), CycleGlobals.BleedIntensity.Clear.ordinal());
                mSpottingToggle[0].setChecked(true);
                dayIconUpdateRequired = true;
            }
        });

        // Same steps as the Clear handler, for Low and button 1.
        mSpottingToggle[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSpottingToggle[0].isChecked())
                {
                    mSpottingToggle[0].setChecked(false);
                }
                if(mSpottingToggle[2].isChecked())
                {
                    mSpottingToggle[2].setChecked(false);
                }
                if(mSpottingToggle[3].isChecked())
                {
                    mSpottingToggle[3].setChecked(false);
                }
                mSpottingSummaryText.setText(R.string.Low);
                mCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Low);
                mCycleDatabase.updateBleedIntensity(mCalendarDay.getmCycleDay().getmDayId(), CycleGlobals.BleedIntensity.Low.ordinal());
                mSpottingToggle[1].setChecked(true);
                dayIconUpdateRequired = true;
            }
        });

        // Same steps as the Clear handler, for Medium and button 2.
        mSpottingToggle[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSpottingToggle[0].isChecked())
                {
                    mSpottingToggle[0].setChecked(false);
                }
                if(mSpottingToggle[1].isChecked())
                {
                    mSpottingToggle[1].setChecked(false);
                }
                if(mSpottingToggle[3].isChecked())
                {
                    mSpottingToggle[3].setChecked(false);
                }
                mSpottingSummaryText.setText(R.string.Medium);
                mCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Medium);
                mCycleDatabase.updateBleedIntensity(mCalendarDay.getmCycleDay().getmDayId(), CycleGlobals.BleedIntensity.Medium.ordinal());
                mSpottingToggle[2].setChecked(true);
                dayIconUpdateRequired = true;
            }
        });

        // Same steps as the Clear handler, for High and button 3.
        mSpottingToggle[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSpottingToggle[0].isChecked())
                {
                    mSpottingToggle[0].setChecked(false);
                }
                if(mSpottingToggle[1].isChecked())
                {
                    mSpottingToggle[1].setChecked(false);
                }
                if(mSpottingToggle[2].isChecked())
                {
                    mSpottingToggle[2].setChecked(false);
                }
                mSpottingSummaryText.setText(R.string.High);
                mCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.High);
                mCycleDatabase.updateBleedIntensity(mCalendarDay.getmCycleDay().getmDayId(), CycleGlobals.BleedIntensity.High.ordinal());
                mSpottingToggle[3].setChecked(true);
                dayIconUpdateRequired = true;
            }
        });

        mPeriodToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any period change needs a recalculation on Done and a day icon refresh.
                reCalculationRequired =  true;
                dayIconUpdateRequired = true;
                MonthCalendarData monthCalendarData;
                MonthDayData startCalendarDay, dayOnView, endCalendarDay;

                // In no-cycles mode a tap always records a period, whatever the toggle's new
                // checked state. The user then leaves no-cycles mode and cycles are recalculated
                // at once from the snapshot and the edited day. Because the mode is now off, Done
                // also runs its own recalculation.
                if(UserData.mCurrentUser.issNoCycles())
                {
                    monthCalendarData = MonthCalendarData.get(mActivity);

                    startCalendarDay = monthCalendarData.mMonths.get(0).getCalendarDays().get(0);
                    startCalendarDay.getCompressedDate();

                    dayOnView = monthCalendarData.mAdaptedMonthDays.get(mMonthIndex).get(mDayIndex);

                    new CalendarDataUtils().subtractDayFromDate(dayOnView.getCompressedDate());

                    endCalendarDay = monthCalendarData.mMonths.get(2).getCalendarDays().get(monthCalendarData.mMonths.get(2).getCalendarDays().size() - 1);

                    endCalendarDay.getCompressedDate();

                    mPeriodSummaryText.setText(R.string.Yes);

                    mPeriodIntensityToggleOptions.setVisibility(View.VISIBLE);

                    // Medium is the default intensity whenever a period is switched on here.
                    mPeriodIntensityToggle[1].setChecked(true);

                    mCycleDay.setsPeriodDay(true);
                    mCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Medium);

                    // Cleared before recalculating. showDayOptions is not run again, so sections
                    // hidden for no-cycles mode stay hidden until the view is rebuilt.
                    UserData.mCurrentUser.setsNoCycles(false);

                    new CalculationsThread(getActivity(), true).reCalculateCycles(mOriginalCycleDay, mCycleDay);

                    // Read again because the recalculation above can change which cycle row this
                    // day belongs to.
                    mCycleDayCycleId = mCycleDatabase.getCycleDayCycleId(mCalendarDay.getmCycleDay().getmDayId());
                }

                else if(mPeriodToggle.isChecked())
                {
                    // Only the intensity is stored here; the period flag itself is written when
                    // Done rebuilds the day from the toggle.
                    mPeriodSummaryText.setText(R.string.Yes);

                    mPeriodIntensityToggleOptions.setVisibility(View.VISIBLE);

                    mPeriodIntensityToggle[1].setChecked(true);

                    mCycleDatabase.updateBleedIntensity(mCalendarDay.getmCycleDay().getmDayId(), CycleGlobals.BleedIntensity.Medium.ordinal());
                }
                else
                {
                    // Switching the period off stores Clear and unchecks every intensity button,
                    // so no stale level stays selected.
                    mPeriodSummaryText.setText(R.string.No);

                    mPeriodIntensityToggleOptions.setVisibility(View.GONE);

                    for(int index=0;index< 3;index++){
                        mPeriodIntensityToggle[index].setChecked(false);
                    }

                    mCycleDatabase.updateBleedIntensity(mCalendarDay.getmCycleDay().getmDayId(), CycleGlobals.BleedIntensity.Clear.ordinal());
                }
            }
        });

        showDayOptions();

        return rootView;
    }

    /**
     * Shows every section first, then applies three rules in order; a later rule overrides an
     * earlier one.
     */
    private void showDayOptions()
    {
        mPeriodLayout.setVisibility(View.VISIBLE);
        mTestsLayout.setVisibility(View.VISIBLE);
        mMoreLayout.setVisibility(View.VISIBLE);
        mNotesLayout.setVisibility(View.VISIBLE);

        // Cycle type 4 shows only the period section, and only from the middle of the cycle
        // onward. Example: length 28 gives half 14, so position 10 hides it and position 14 shows
        // it; length 29 also gives 14 because of integer division.
        if(mCycleDatabase.getCycleTypeIdForCycle(mCycleDayCycleId) == 4)
        {
            int xPosition = mCycleDatabase.getDayPositionInCycle(mCycleDayCycleId, mCalendarDay.getmCycleDay().getmDayId());
            int cycleLength = mCycleDatabase.getCycleLength(mCycleDayCycleId);

            int halfCycleLength = (cycleLength/2);

            if(xPosition < halfCycleLength)
            {
                mPeriodLayout.setVisibility(View.GONE);
            }
            else
            {
                mPeriodLayout.setVisibility(View.VISIBLE);
            }

            mTestsLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
            mNotesLayout.setVisibility(View.GONE);
        }

        // Future days cannot be edited through the period, sexual activity or spotting rows, yet
        // tests and notes are shown again, even for a type 4 cycle.
        if(mCalendarDay.getmCalendarDayDateState() == CalendarGlobals.CalendarDateState.Future)
        {
            mPeriodToggleLayout.setEnabled(false);
            mSexualActivityToggleLayout.setEnabled(false);
            mSpottingToggleLayout.setEnabled(false);

            mTestsLayout.setVisibility(View.VISIBLE);
            mNotesLayout.setVisibility(View.VISIBLE);
        }

        // No-cycles mode wins over both rules above and leaves only the period section.
        if(UserData.mCurrentUser.issNoCycles())
        {
            mPeriodLayout.setVisibility(View.VISIBLE);

            mTestsLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
            mNotesLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Checks the button that matches the level and sets the summary. It does not uncheck the
     * others, so it relies on them being unchecked already.
     */
    private void setSpottingIntensity(CycleGlobals.BleedIntensity bleedIntensity)
    {
        switch (bleedIntensity)
        {
            case Clear:
                mSpottingToggle[0].setChecked(true);
                mSpottingSummaryText.setText(R.string.Clear);
                break;
            case Low:
                mSpottingToggle[1].setChecked(true);
                mSpottingSummaryText.setText(R.string.Low);
                break;
            case Medium:
                mSpottingToggle[2].setChecked(true);
                mSpottingSummaryText.setText(R.string.Medium);
                break;
            case High:
                mSpottingToggle[3].setChecked(true);
                mSpottingSummaryText.setText(R.string.High);
                break;
        }
    }

    /**
     * Clear has no period intensity button, so a Clear value leaves all three unchecked.
     */
    private void setPeriodIntensity(CycleGlobals.BleedIntensity bleedIntensity)
    {
        switch (bleedIntensity)
        {
            case Low:
                mPeriodIntensityToggle[0].setChecked(true);
                break;
            case Medium:
                mPeriodIntensityToggle[1].setChecked(true);
                break;
            case High:
                mPeriodIntensityToggle[2].setChecked(true);
                break;
        }
    }

    /**
     * Sets the grey palette for past, present and future days; the cycle colours in
     * updateDayHierarchy are painted over it.
     */
    private void setCalendarDayDateState()
    {
        switch (mCalendarDay.getmCalendarDayDateState())
        {
            case Past:
                setPastDayColorCode();
                break;
            case Present:
                setPresentDateColorCode();
                break;
            case Future:
                setFutureDayColorCode();
                break;
        }
    }

    /**
     * Reloads the day and sets the cell's fertility and pregnancy states from the overriding test
     * results (types 1 and 2). Colours are then applied in rising priority: pregnancy or the date
     * palette, then fertile, then period. Example: a period day with both states not 1 ends up
     * pink. A positive fertility result (state 1) keeps the period colour off, leaving the fertile
     * colour if the day is flagged fertile.
     */
    public void updateDayHierarchy()
    {
        mCycleDay = mCycleDatabase.getCycleDayObject(mCalendarDay.getmCycleDay().getmDayId());

        mCalendarDay.setmFertilityDayState(mCycleDatabase.getOverridingTestResult(mCalendarDay.getmCycleDay().getmDayId(), 1));

        mCalendarDay.setmPregnancyDayState(mCycleDatabase.getOverridingTestResult(mCalendarDay.getmCycleDay().getmDayId(), 2));

        if(mCycleDay.issPregnancyDay())
        {
            setPregnancyColorCode();
        }
        else
        {
            setCalendarDayDateState();
        }

        if(mCycleDay.issFertileDay())
        {
            // A pregnancy state of 1 keeps the pregnancy or date colour instead of the fertile
            // colour.
            if(mCalendarDay.getmPregnancyDayState() != 1)
            {
                setFertilityColorCode();
            }
        }

        if(mCycleDay.issPeriodDay())
        {
            CycleData cycleData = new Queries(mActivity).getCycle(mCalendarDay.getmCycleDay().getmCycleId());

            if((mCalendarDay.getmPregnancyDayState() != 1) && (mCalendarDay.getmFertilityDayState() != 1))
            {
                setPeriodColorCode();
            }

            // The toggle follows whether the cycle is actual, not just the period flag. A period
            // day in a cycle that is not actual is still painted pink but shows No.
            if(cycleData.issActual())
            {
                mPeriodToggle.setChecked(true);
                mPeriodSummaryText.setText(R.string.Yes);
            }

            else
            {
                mPeriodToggle.setChecked(false);
                mPeriodSummaryText.setText(R.string.No);
            }

            // On a period day, spotting is shown as Clear and the stored intensity goes to the
            // period buttons instead.
            mSpottingSummaryText.setText(R.string.Clear);
            mSpottingToggle[0].setChecked(true);

            mPeriodIntensityToggleOptions.setVisibility(View.VISIBLE);

            setPeriodIntensity(mCycleDay.getmBleedIntensity());

        }
        else
        {
            // On a day that is not a period day, the stored intensity is shown as spotting.
            setSpottingIntensity(mCycleDay.getmBleedIntensity());
            mPeriodToggle.setChecked(false);
            mPeriodSummaryText.setText(R.string.No);
        }
    }

    /**
     * Paints the date palette, applies the cycle state on top, then fills in sexual activity and
     * notes. It is public and is called once from onCreateView before the listeners are attached.
     */
    public void setCycleCalendarDay()
    {
        setCalendarDayDateState();
        updateDayHierarchy();

        if(mCycleDay.issSexuallyActiveDay())
        {
            mSexualActivityToggle.setChecked(true);
        }
        else
        {
            mSexualActivityToggle.setChecked(false);
        }

        if(mCycleDay.getmNotes() != null)
        {
            mNotesText.setText(mCycleDay.getmNotes());
        }

        mNotesText.setText(mCycleDay.getmNotes());
    }

    /**
     * Future days get the lighter shade. Text turns white except on the present day, which keeps
     * the dark grey set by the date palette.
     */
    private void setFertilityColorCode() {
        mCalendarDayBackground.setBackgroundColor(getResources().getColor(R.color.fertility_color));

        if(mCalendarDay.getmCalendarDayDateState() == CalendarGlobals.CalendarDateState.Future){
            mCalendarDayBackground.setBackgroundColor(getResources().getColor(R.color.light_fertility_color));
        }

        if(mCalendarDay.getmCalendarDayDateState() != CalendarGlobals.CalendarDateState.Present){
            mWeekDayText.setTextColor(getResources().getColor(R.color.white));
            mDateText.setTextColor(getResources().getColor(R.color.white));
            mMonthYearText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Same rules as setFertilityColorCode, with pink shades.
     */
    private void setPeriodColorCode() {
        mCalendarDayBackground.setBackgroundColor(getResources().getColor(R.color.pink));

        if(mCalendarDay.getmCalendarDayDateState() == CalendarGlobals.CalendarDateState.Future){
            mCalendarDayBackground.setBackgroundColor(getResources().getColor(R.color.light_pink));
        }

        if(mCalendarDay.getmCalendarDayDateState() != CalendarGlobals.CalendarDateState.Present){
            mWeekDayText.setTextColor(getResources().getColor(R.color.white));
            mDateText.setTextColor(getResources().getColor(R.color.white));
            mMonthYearText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Same rules as setFertilityColorCode, with pregnancy shades.
     */
    private void setPregnancyColorCode() {
        mCalendarDayBackground.setBackgroundColor(getResources().getColor(R.color.pregnancy_color));

        if(mCalendarDay.getmCalendarDayDateState() == CalendarGlobals.CalendarDateState.Future){
            mCalendarDayBackground.setBackgroundColor(getResources().getColor(R.color.light_pregnancy_color));
        }

        if(mCalendarDay.getmCalendarDayDateState() != CalendarGlobals.CalendarDateState.Present){
            mWeekDayText.setTextColor(getResources().getColor(R.color.white));
            mDateText.setTextColor(getResources().getColor(R.color.white));
            mMonthYearText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setPastDayColorCode(){
        mCalendarDayBackground.setBackgroundColor(getResources().getColor(R.color.xlight_grey));
        mWeekDayText.setTextColor(getResources().getColor(R.color.grey));
        mDateText.setTextColor(getResources().getColor(R.color.grey));
        mMonthYearText.setTextColor(getResources().getColor(R.color.grey));
    }

    private void setPresentDateColorCode(){
        mCalendarDayBackground.setBackgroundColor(getResources().getColor(R.color.xlight_grey));
        mWeekDayText.setTextColor(getResources().getColor(R.color.dark_grey));
        mDateText.setTextColor(getResources().getColor(R.color.dark_grey));
        mMonthYearText.setTextColor(getResources().getColor(R.color.dark_grey));
    }

    private void setFutureDayColorCode(){
        mCalendarDayBackground.setBackgroundColor(getResources().getColor(R.color.xlight_grey));
        mWeekDayText.setTextColor(getResources().getColor(R.color.light_grey));
        mDateText.setTextColor(getResources().getColor(R.color.light_grey));
        mMonthYearText.setTextColor(getResources().getColor(R.color.light_grey));
    }

    /**
     * testNumber is a position in the matching list, and an out-of-range value throws. meterType 1
     * means fertility, and any other value means pregnancy. The database is written first, then
     * the in-memory test, then the list is redrawn.
     */
    public void setMeterValue(int testNumber, int meterType, double value)
    {
        if(meterType == 1)
        {
            mCycleDatabase.updateMeterValue(mFertilityTests.get(testNumber).getmTestId(), value);

            mFertilityTests.get(testNumber).setmValue(value);

            mFertilityTestsListAdapter.notifyDataSetChanged();
        }
        else
        {
            mCycleDatabase.updateMeterValue(mPregnancyTests.get(testNumber).getmTestId(), value);

            mPregnancyTests.get(testNumber).setmValue(value);

            mPregnancyTestsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A reminderId of 0 is ignored. Unlike setMeterValue, only meterType 1 or 2 is handled; any
     * other value loads the reminder and uses it nowhere.
     */
    public void setReminder(int testNumber, int meterType, int reminderId)
    {
        if(reminderId != 0)
        {
            TestReminder reminder = mCycleDatabase.getReminder(reminderId);

            switch (meterType)
            {
                case 1:
                    mFertilityTests.get(testNumber).setmTestReminder(reminder);
                    mFertilityTestsListAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    mPregnancyTests.get(testNumber).setmTestReminder(reminder);
                    mPregnancyTestsListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * When the locale's country matches Locale.CHINA's, the year comes first, followed by the
     * numeric month. Otherwise the month name comes first, then the year.
     */
    private String getMonthYearDisplayName(MonthData month, Locale locale){

        String monthYear = null;

        String monthName = month.getmMonthName();

        if(locale.getCountry().compareTo(Locale.CHINA.getCountry()) == 0){

            monthYear = month.getYearValue()+", "+month.getMonthValue();

        }else{

            monthYear =  monthName+", "+month.getYearValue();

        }

        return monthYear;
    }

    /**
     * Changes the flag shared by every instance, and is the only shown way to clear it.
     */
    public static void SetReCalculationRequired(boolean requestedState)
    {
        reCalculationRequired = requestedState;
    }




}
