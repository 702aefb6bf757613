/*
 * Shows a three-month calendar of cycle days and lets the user change period state and confirm a
 * cycle. On creation it lays out three month grids from the shared calendar data, finds today's
 * day in the middle month, and scrolls that month into view. A long press opens a small panel for
 * one day whose toggle triggers a cycle recalculation, while a plain tap opens the full day
 * fragment; nested fragments report back through the interface callbacks below. A news ticker
 * cycles through feed titles while the activity is resumed. Sync broadcasts and server replies
 * rebuild the grid, and leaving the screen uploads the database when cloud backup is on.
 */
package com.ix47.renvonix.ViewControllers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ix47.renvonix.CalendarModels.CalendarDataUtils;
import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.CalendarModels.MonthCalendarData;
import com.ix47.renvonix.CalendarModels.MonthData;
import com.ix47.renvonix.CalendarModels.MonthDayData;
import com.ix47.renvonix.CycleModels.CalculationsThread;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.Database.CustomDate;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.ExtAdapters.MonthGridAdapter;
import com.ix47.renvonix.ExtViews.NonScrollableGridView;
import com.ix47.renvonix.Globals.LotusApplication;
import com.ix47.renvonix.Globals.UserSessionManager;
import com.ix47.renvonix.Interfaces.CalendarDayFragmentControl;
import com.ix47.renvonix.Interfaces.ExternalDatabaseControl;
import com.ix47.renvonix.Interfaces.LocalDatabaseControl;
import com.ix47.renvonix.Interfaces.TestControl;
import com.ix47.renvonix.R;
import com.ix47.renvonix.RSS.RSSThread;
import com.ix47.renvonix.ServerData.CommParameters;
import com.ix47.renvonix.ServerData.RequestURL;
import com.ix47.renvonix.ServerData.SyncClient;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Hosts the day, meter-value, reminder and legend fragments in their own containers and receives
 * their callbacks, along with the results of local database and server requests.
 */
public class CalendarMonthsActivity extends BaseActivity implements
		CalendarDayFragmentControl, TestControl,
		LocalDatabaseControl, LegendFragment.LegendFragmentInterface, ExternalDatabaseControl {

	/**
	 * Used both as the delay before the first ticker title and as the interval between titles.
	 */
	private static final long NEWSITEM_DISPLAY_LENGTH = 5000; // 5 seconds
	/**
	 * Intent extra key under which the position of the ticker's news item is passed to
	 * NewsActivity.
	 */
	protected static final String SELECTED_NEWSITEM = "com.ix47.renvonix.SelectedNewsItem";

	private ImageButton mCalendarShortCancelButton;
	private Button mHistoryButton;
	private Button mGraphButton;
	private Button mMyLotusButton;
	private Button mShowFullCalendarButton;
	private Button mNewsButton;

	private TextView mNewsSlidingTitle;
	private Button mGoToCalendarButton;
	private Button mFirstDateButton;
	private Button mSecondDateButton;
	private Button mThirdDateButton;

	private ToggleButton mPeriodToggleButton;
	private ToggleButton mFertilityToggleButton;
	private ToggleButton mPregnancyToggleButton;
	private TextView mConfirmCycleText;

	private ScrollView mCalendarScroll;

	private TextView mProgressText;
	private FrameLayout mCalendarDayContainer;
	private RelativeLayout mCalendarExtrasContainer;
	private FrameLayout mNewsSlidingLayout;
	private FrameLayout mConfirmCycleLayout;
	private FrameLayout mLegendContainer;
	private RelativeLayout mLoadingScreenContainer;

	private TableLayout mCalendarShortLayout;

	/**
	 * Calendar data taken from MonthCalendarData.getReset; its mAdaptedMonthDays lists are indexed
	 * the same way as the grids, titles and adapters.
	 */
	private MonthCalendarData mCalendarData;
	/**
	 * Index 0 to 2 in these three lists is the first, middle and last month, matching
	 * getMonthGridIndex.
	 */
	private ArrayList<MonthGridAdapter> mMonthGridAdapters;
	private ArrayList<TextView> mMonthText;
	private ArrayList<NonScrollableGridView> mMonthGrids;

	private BaseActivity mActivity;

	/**
	 * Position of the last long-pressed day in mAdaptedMonthDays; both start at 0, so the first
	 * deselectDay clears cell 0 of the first month.
	 */
	private int mSelectedMonthIndex;
	private int mSelectedDayIndex;
	/**
	 * Index of the next feed item the ticker will show, not of the item currently on screen.
	 */
	private int newsItemIndex = 0;
	/**
	 * Set by confirmCycle to the unconfirmed cycle's start date and the days on either side of it,
	 * then read by the three date buttons.
	 */
	private int currentCompressedDate = 0;
	private int previousCompressedDate = 0;
	private int nextCompressedDate = 0;

	private CycleDatabase mCycleDatabase;

	/**
	 * Today's calendar day and its cycle day read fresh from the database; this copy is the
	 * baseline passed to every recalculation.
	 */
	private MonthDayData mCurrentCalendarDay = null;
	private CycleDayData mOriginalCycleDay = null;
	/**
	 * Set while the long-press panel is open, so that the tap that follows a long press does not
	 * also open the full day.
	 */
	private boolean sCalendarShortOpen = false;

	private UserSessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locked to portrait, so a rotation does not recreate the activity and rebuild the grids.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_calendarmonths);

		// Created here because onResume registers the receiver with this filter, and onResume
		// always runs after onCreate.
		updateIntentFilter = new IntentFilter("sync_action");
		mActivity = this;

		session = new UserSessionManager(getApplicationContext());

		// When checkLogin returns true, the activity is finished.
		if (session.checkLogin())
			finish();

		Intent i = getIntent();
		boolean adjustCalculationsFirstTime = false;

		if (i != null) {
			// Set by the caller to run the fertility adjustment once, at the end of onCreate.
			adjustCalculationsFirstTime = i.getBooleanExtra("AdjustCalculations", false);
		}

		// Asks the server when the user's data last changed; the reply is handled in
		// afterServerTrip under the request type lastuserdatachanged.
		if (shouldDownloadDatabaseFromServer()) {
			LotusApplication.lastActivity = this;
			RequestURL newRequest = new RequestURL(mActivity);
			newRequest.GetLastUserDataChanged(UserData.mCurrentUser);
		}

		mLoadingScreenContainer = (RelativeLayout) findViewById(R.id.calendar_loadingscreen);
		mProgressText = (TextView) findViewById(R.id.calendar_progresstext);
		mCalendarShortLayout = (TableLayout) findViewById(R.id.calendardayshort);
		mShowFullCalendarButton = (Button) findViewById(R.id.calendarshort_showfull);
		mCalendarShortCancelButton = (ImageButton) findViewById(R.id.calendarshort_cancel);
		mPeriodToggleButton = (ToggleButton) findViewById(R.id.calendarshort_toggleperiod);

		mHistoryButton = (Button) findViewById(R.id.calendar_historybutton);
		mMyLotusButton = (Button) findViewById(R.id.calendar_conceptabutton);
		mGraphButton = (Button) findViewById(R.id.calendar_graphbutton);

		mFertilityToggleButton = (ToggleButton) findViewById(R.id.togglesettings_fertilitytesttoggle);
		mPregnancyToggleButton = (ToggleButton) findViewById(R.id.togglesettings_pregnancytesttoggle);

		mCalendarDayContainer = (FrameLayout) findViewById(R.id.calendarday_container);
		mCalendarExtrasContainer = (RelativeLayout) findViewById(R.id.calendarday_extrascontainer);
		mNewsSlidingLayout = (FrameLayout) findViewById(R.id.newssliding_layout);
		mLegendContainer = (FrameLayout) findViewById(R.id.calendarmonths_legendcontainer);
		mCycleDatabase = new CycleDatabase(this);

		mCalendarScroll = (ScrollView) findViewById(R.id.calendargrid_scrollview);
		// The order in which the grids and titles are added fixes their index: first, middle, last
		// month.
		mMonthGrids = new ArrayList<NonScrollableGridView>(3);
		mMonthGrids.add((NonScrollableGridView) findViewById(R.id.calendargrid_firstmonthgrid));
		mMonthGrids.add((NonScrollableGridView) findViewById(R.id.calendargrid_secondmonthgrid));
		mMonthGrids.add((NonScrollableGridView) findViewById(R.id.calendargrid_thirdmonthgrid));

		mMonthText = new ArrayList<TextView>(3);
		mMonthText.add((TextView) findViewById(R.id.calendargrid_firstmonthtitle));
		mMonthText.add((TextView) findViewById(R.id.calendargrid_secondmonthtitle));
		mMonthText.add((TextView) findViewById(R.id.calendargrid_thirdmonthtitle));

		mNewsSlidingTitle = (TextView) findViewById(R.id.newssliding_title);
		// The ticker's title is its button: it opens the news with the item shown, passed one
		// higher than its position as NewsActivity expects.
		mNewsButton = (Button) findViewById(R.id.newssliding_title);
		// The feed is kept for the process, so it is fetched while it is still empty.
		if (RSSThread.get().mRSSItems.isEmpty())
			RSSThread.get().fetchRSSFeed();
		// Must exist before populateCalendarObject, which clears and refills it.
		mMonthGridAdapters = new ArrayList<MonthGridAdapter>();

		// Needs the grids, titles, adapter list and mCycleDatabase assigned above, and it sets
		// mOriginalCycleDay, which later handlers use.
		populateCalendarObject();
		// Loads once per opening; its refresh of the grid does not start it again.
		mCalendarData.new CalendarBackground().execute();

		mMonthGrids.get(0).setOnItemLongClickListener(mMonthGridItemLongClickListener);
		mMonthGrids.get(1).setOnItemLongClickListener(mMonthGridItemLongClickListener);
		mMonthGrids.get(2).setOnItemLongClickListener(mMonthGridItemLongClickListener);

		mMonthGrids.get(0).setOnItemClickListener(mMonthGridItemClickListener);
		mMonthGrids.get(1).setOnItemClickListener(mMonthGridItemClickListener);
		mMonthGrids.get(2).setOnItemClickListener(mMonthGridItemClickListener);

		mShowFullCalendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full day for the day held in the panel, then closes the panel and
				// removes that day's highlight.
				passFragmentSelectedDay(mSelectedMonthIndex, mSelectedDayIndex);
				mCalendarShortLayout.setVisibility(View.INVISIBLE);
				sCalendarShortOpen = false;
				// Clearing the selection alone does not redraw; the adapter notification repaints
				// that month's grid.
				mCalendarData.mAdaptedMonthDays.get(mSelectedMonthIndex).get(mSelectedDayIndex)
						.setsSelected(false);
				mMonthGridAdapters.get(mSelectedMonthIndex).notifyDataSetChanged();
			}
		});

		mCalendarShortCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendarShortLayout.setVisibility(View.INVISIBLE);
				sCalendarShortOpen = false;
				mCalendarData.mAdaptedMonthDays.get(mSelectedMonthIndex).get(mSelectedDayIndex)
						.setsSelected(false);
				mMonthGridAdapters.get(mSelectedMonthIndex).notifyDataSetChanged();
			}
		});

		mPeriodToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MonthDayData selectedDay = mCalendarData.mAdaptedMonthDays.get(mSelectedMonthIndex)
						.get(mSelectedDayIndex);
				// The recalculation reads the new period state from the day.
				selectedDay.getmCycleDay().setsPeriodDay(mPeriodToggleButton.isChecked());

				// A user with no cycles yet gets a first recalculation from this day, after which
				// the flag is cleared so later changes take the normal path.
				if (UserData.mCurrentUser.issNoCycles()) {
					int firstDisplayedDateCompressedDate = mCalendarData.mMonths.get(0)
							.getCalendarDays().get(0).getCompressedDate();
					CalendarDataUtils utils = new CalendarDataUtils();
					int previousCompressedDate = utils
							.subtractDayFromDate(mCalendarData.mAdaptedMonthDays.get(
									mSelectedMonthIndex).get(mSelectedDayIndex).getCompressedDate());
					int lastDisplayedDateCompressedDate = mCalendarData.mMonths.get(2)
							.getCalendarDays()
							.get(mCalendarData.mMonths.get(2).getCalendarDays().size() - 1)
							.getCompressedDate();
					new CalculationsThread(mActivity, false).reCalculateCycles(mOriginalCycleDay,
							selectedDay.getmCycleDay());
					UserData.mCurrentUser.setsNoCycles(false);
				} else {
					// Both branches make the same recalculation call, with the stored baseline day
					// and the edited day.
					if (mPeriodToggleButton.isChecked()) {
						new CalculationsThread(mActivity, false).reCalculateCycles(mOriginalCycleDay,
								selectedDay.getmCycleDay());
					} else {
						new CalculationsThread(mActivity, false).reCalculateCycles(mOriginalCycleDay,
								selectedDay.getmCycleDay());
					}
				}

				// The panel closes without an adapter refresh; the grid is redrawn through the
				// refresh callbacks once the calculation finishes.
				mCalendarShortLayout.setVisibility(View.INVISIBLE);
				sCalendarShortOpen = false;
				selectedDay.setsSelected(false);
			}
		});

		mHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes an open day panel and clears its highlight, so the grid is not left with
				// a selected day when the user returns.
				startFinalChecks();

				Intent i = new Intent(CalendarMonthsActivity.this, HistoryActivity.class);
				startActivity(i);
			}
		});

		mMyLotusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
						+ mActivity.getString(R.string.myLotusWebsite)));
				startActivity(browserIntent);
			}
		});

		mNewsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CalendarMonthsActivity.this, NewsActivity.class);
				// For example, with three items, if item 2 (the last) is on screen, the index has
				// wrapped to 0 and 3 is passed; if item 0 is shown, the index is 1 and 1 is
				// passed.
				i.putExtra(SELECTED_NEWSITEM, newsItemIndex == 0 ? RSSThread.get().mRSSItems.size()
						: newsItemIndex);
				startActivity(i);
			}
		});

		mGraphButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFinalChecks();

				Intent i = new Intent(CalendarMonthsActivity.this, GraphAnalysisActivity.class);
				startActivity(i);
			}
		});

		// Correct cycle layout
		mConfirmCycleLayout = (FrameLayout) findViewById(R.id.calendarmonths_confirmyourcyclelayout);
		mConfirmCycleText = (TextView) findViewById(R.id.calendarmonths_confirmcycletext);
		mFirstDateButton = (Button) findViewById(R.id.calendarmonths_firstdatebutton);
		mSecondDateButton = (Button) findViewById(R.id.calendarmonths_seconddatebutton);
		mThirdDateButton = (Button) findViewById(R.id.calendarmonths_thirddatebutton);
		mGoToCalendarButton = (Button) findViewById(R.id.calendarmonths_gotocalendarbutton);

		mGoToCalendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the confirm-cycle overlay without changing any data.
				mConfirmCycleLayout.setVisibility(View.GONE);
			}
		});

		mFirstDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Answers that the period began the day before the proposed start: that day is
				// marked as a period day, found by its date through element 0 of the returned
				// pair, and the cycles are recalculated.
				int[] dayIdAndCycleId = mCycleDatabase.getDayIdAndCycleIdWithDate(
						previousCompressedDate, UserData.mCurrentUser.getmAppUserId());
				CycleDayData newCycleDay = mCycleDatabase.getCycleDayObject(dayIdAndCycleId[0]);
				newCycleDay.setsPeriodDay(true);
				new CalculationsThread(mActivity, false).reCalculateCycles(mOriginalCycleDay,
						newCycleDay);
				mConfirmCycleLayout.setVisibility(View.GONE);
			}
		});

		mThirdDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] dayIdAndCycleId = mCycleDatabase.getDayIdAndCycleIdWithDate(
						currentCompressedDate, UserData.mCurrentUser.getmAppUserId());
				CycleDayData newCycleDay = mCycleDatabase.getCycleDayObject(dayIdAndCycleId[0]);
				// The period starts the next day, so the current start day leaves it.
				newCycleDay.setsPeriodDay(false);
				new CalculationsThread(mActivity, false).reCalculateCycles(mOriginalCycleDay,
						newCycleDay);
				mConfirmCycleLayout.setVisibility(View.GONE);
			}
		});

		mSecondDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SET CYCLE AS ACTUAL HERE!!
				int cycleId = mCycleDatabase.getCycleDayCycleId(mCurrentCalendarDay.getmCycleDay()
						.getmDayId());
				mCycleDatabase.updateCycleActual(cycleId, true);
				mConfirmCycleLayout.setVisibility(View.GONE);
			}
		});

		mCalendarScroll.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (!UserData.mCurrentUser.issNoCycles()) {
							// Scrolls so that the middle month's title is at the top, once its
							// position is known after layout.
							int currentMonthPosition = (int) mMonthText.get(1).getY();
							mCalendarScroll.scrollTo(0, currentMonthPosition);
							// The listener is removed only after it has scrolled; while the user
							// has no cycles it stays attached and scrolls nothing. Below API 16 it
							// stays attached and scrolls on every layout pass.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								mCalendarScroll.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
						}
					}
				});

		if (adjustCalculationsFirstTime) {
			// Runs after populateCalendarObject, so mOriginalCycleDay has been loaded from today's
			// day.
			new CalculationsThread(mActivity, false).calculateFertilityChanges(mOriginalCycleDay);
		}
	}

	/**
	 * Returns true only when the calendar has not yet been updated from the server this run, cloud
	 * backup is on, and no forced refresh is pending.
	 */
	public boolean shouldDownloadDatabaseFromServer() {
		boolean shouldDownload = false;

		if (!LotusApplication.CalendarUpdatedFromServer
				&& UserData.mCurrentUserSettings.issUsingCloudBackup()
				&& !LotusApplication.forceUpdateCalendar) {
			shouldDownload = true;
		}

		return shouldDownload;
	}

	public void populateCalendarObject() {
		// Each call, whether from onCreate or from refreshCalendarGrid, starts from freshly reset
		// data and rebuilds the padded lists and adapters for the grids.
		mCalendarData = MonthCalendarData.getReset(this);
		mCalendarData.mAdaptedMonthDays = new ArrayList<ArrayList<MonthDayData>>(
				mCalendarData.mMonths.size());
		// Adapters are rebuilt below, so the indices must match the new grids
		mMonthGridAdapters.clear();

		setTitle(R.string.app_name);
		for (int i = 0; i < mCalendarData.mMonths.size(); i++) {
			ArrayList<MonthDayData> days = new ArrayList<MonthDayData>();
			MonthData mData = mCalendarData.mMonths.get(i);

			// Blank leading cells shift day 1 under its weekday column. For example, a
			// displacement of 3 puts empty days at positions 0 to 2 and day 1 at position 3.
			for (int j = 0; j < mData.getWeekDisplacement(); j++) {
				days.add(new MonthDayData());
			}

			days.addAll(mData.getCalendarDays());
			mCalendarData.mAdaptedMonthDays.add(days);

			MonthGridAdapter mMonthGridAdapter = new MonthGridAdapter(this, days);
			mMonthGridAdapters.add(mMonthGridAdapter);

			CalendarDataUtils utils = new CalendarDataUtils();
			TextView mMonthText = this.mMonthText.get(i);
			mMonthText.setText(utils.getCalendarMonthName(
					mData.getCalendarDays().get(0).getmMonth(), this));

			// Only the middle month is searched for today and has its title highlighted.
			if (i == 1) {
				int k = 0;
				// The middle month must contain a day in the Present state. Because the field is
				// never reset, a refresh keeps the day found first rather than searching again.
				while (mCurrentCalendarDay == null) {
					if (days.get(k).getmCalendarDayDateState() == CalendarGlobals.CalendarDateState.Present) {
						mCurrentCalendarDay = days.get(k);
						int cycleDayId = mCurrentCalendarDay.getmCycleDay().getmDayId();
						mOriginalCycleDay = mCycleDatabase.getCycleDayObject(cycleDayId);
					}
					k++;
				}

				mMonthText.setTextColor(getResources().getColor(R.color.dark_grey));
			}

			// Expanded grids take their full height inside the shared ScrollView instead of
			// scrolling on their own.
			mMonthGrids.get(i).setExpanded(true);
			mMonthGrids.get(i).setAdapter(mMonthGridAdapter);
		}
	}

	private AdapterView.OnItemLongClickListener mMonthGridItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
				long id) {
			// The adapter view's id identifies which of the three months was pressed.
			int gridIndex = getMonthGridIndex(parent.getId());

			// Padding cells and days missing from their cycle have no day to show, as in
			// passFragmentSelectedDay.
			if (mCalendarData.mAdaptedMonthDays.get(gridIndex).get(position).issEmptyDay()
					|| mCalendarData.mAdaptedMonthDays.get(gridIndex).get(position).getmCycleDay() == null)
				return false;

			// Clears the previous selection before the new day is marked, so only one day is
			// highlighted at a time.
			deselectDay();

			MonthDayData selectedDay = null;

			selectedDay = mCalendarData.mAdaptedMonthDays.get(gridIndex).get(position);
			// The toggle reflects the period state stored in the database, not the copy held in
			// the calendar day.
			mPeriodToggleButton.setChecked(mCycleDatabase.getCycleDayObject(
					selectedDay.getmCycleDay().getmDayId()).issPeriodDay());
			selectedDay.setsSelected(true);

			mShowFullCalendarButton.setText(Integer.toString(selectedDay.getmDate()));
			mMonthGridAdapters.get(gridIndex).notifyDataSetChanged();

			int cycleDayCycleId = mCycleDatabase.getCycleDayCycleId(selectedDay.getmCycleDay()
					.getmDayId());
			int dayPositionInCycle = mCycleDatabase.getDayPositionInCycle(cycleDayCycleId,
					selectedDay.getmCycleDay().getmDayId());
			int cycleLength = mCycleDatabase.getCycleLength(cycleDayCycleId);
			int cycleTypeId = mCycleDatabase.getCycleTypeIdForCycle(cycleDayCycleId);

			// The toggle is hidden for future days, and for cycles of type 4 in their first half.
			// For example, with a length of 28, position 13 is below 14 and hides it, while
			// position 14 shows it.
			if (selectedDay.getmCalendarDayDateState() == CalendarGlobals.CalendarDateState.Future
					|| (cycleTypeId == 4 && dayPositionInCycle < (cycleLength / 2))) {
				mPeriodToggleButton.setVisibility(View.INVISIBLE);
			} else {
				mPeriodToggleButton.setVisibility(View.VISIBLE);
			}

			// The slide-in animation plays only when the panel opens; pressing another day while
			// it is open just updates its contents.
			if (mCalendarShortLayout.getVisibility() == View.INVISIBLE) {
				showShortCalendarDay(view);
			}

			mSelectedMonthIndex = gridIndex;
			mSelectedDayIndex = position;
			sCalendarShortOpen = true;

			// Returning false leaves the event unconsumed, and the item-click listener below
			// relies on sCalendarShortOpen to ignore the tap that may follow.
			return false;
		}
	};

	private AdapterView.OnItemClickListener mMonthGridItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int gridIndex = getMonthGridIndex(parent.getId());

			// With no panel open, a tap opens the full day. Otherwise the tap only clears the
			// flag, and the panel stays visible until it is closed.
			if (!sCalendarShortOpen) {
				deselectDay();
				mCalendarShortLayout.setVisibility(View.INVISIBLE);
				passFragmentSelectedDay(gridIndex, position);
			} else {
				sCalendarShortOpen = false;
			}
		}

	};

	/**
	 * An id that matches none of the three grids falls through to 0, the first month.
	 */
	private int getMonthGridIndex(int gridId) {
		int index = 0;
		switch (gridId) {
		case R.id.calendargrid_firstmonthgrid:
			index = 0;
			break;
		case R.id.calendargrid_secondmonthgrid:
			index = 1;
			break;
		case R.id.calendargrid_thirdmonthgrid:
			index = 2;
			break;
		}

		return index;
	}

	@Override
	public void confirmCycle() {
		// Uses the cycle that holds today's day. The pair returned holds the cycle id and the
		// cycle's start date, in that order.
		CalendarDataUtils utils = new CalendarDataUtils();
		int correctCycleDayCycleId = mCycleDatabase.getCycleDayCycleId(mCurrentCalendarDay
				.getmCycleDay().getmDayId());
		int[] cycleIdAndFrom = mCycleDatabase.getCycleIdAndFrom(correctCycleDayCycleId);

		// Nothing is shown when the cycle is already actual.
		if (!mCycleDatabase.checkIsActualCycle(cycleIdAndFrom[0])) {
			mConfirmCycleLayout.setVisibility(View.VISIBLE);
			currentCompressedDate = cycleIdAndFrom[1];
			String currentDate = utils.getDayDateMonthYearText(currentCompressedDate, this);

			previousCompressedDate = utils.subtractDayFromDate(currentCompressedDate);
			String previousDate = utils.getDayDateMonthYearText(previousCompressedDate, this);

			nextCompressedDate = utils.addDayToDate(currentCompressedDate);
			String nextDate = utils.getDayDateMonthYearText(nextCompressedDate, this);

			// When the proposed start is today, the buttons read yesterday, today and not started
			// yet instead of three dates; the stored dates are the same in both cases.
			if (currentCompressedDate != CalendarGlobals.mCurrentCompressedDate) {
				mConfirmCycleText.setText(R.string.confirmyourcycle);
				mSecondDateButton.setText(currentDate);
				mFirstDateButton.setText(previousDate);
				mThirdDateButton.setText(nextDate);
			} else {
				mConfirmCycleText.setText(R.string.confirmyourcycle);
				mSecondDateButton.setText(R.string.today);
				mFirstDateButton.setText(R.string.yesterday);
				mThirdDateButton.setText(R.string.it_not_started_yet);
			}
		}
	}

	/**
	 * Called before leaving for another screen. It closes the day panel and redraws the month that
	 * was selected.
	 */
	private void startFinalChecks() {
		// If any calendar short day is visible, remove it
		if (mCalendarShortLayout.getVisibility() == View.VISIBLE) {
			mCalendarShortLayout.setVisibility(View.INVISIBLE);
			mCalendarData.mAdaptedMonthDays.get(mSelectedMonthIndex).get(mSelectedDayIndex)
					.setsSelected(false);
			mMonthGridAdapters.get(mSelectedMonthIndex).notifyDataSetChanged();
		}
	}

	/**
	 * Relies on the stored indices, so it clears whichever day was last long-pressed, or cell 0 of
	 * the first month if none has been.
	 */
	private void deselectDay() {
		mCalendarData.mAdaptedMonthDays.get(mSelectedMonthIndex).get(mSelectedDayIndex)
				.setsSelected(false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showShortCalendarDay(final View view) {
		Animation shortDay = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.calendardayshort_in);
		mCalendarShortLayout.startAnimation(shortDay);
		mCalendarShortLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by the tap handler and the panel's show-full button; both pass a month index and a
	 * position in that month's padded list.
	 */
	private void passFragmentSelectedDay(int monthIndex, int day) {
		MonthDayData dayData = mCalendarData.mAdaptedMonthDays.get(monthIndex).get(day);

		// Padding cells from the week displacement, and days missing from their cycle, have no
		// day to show and are ignored.
		if (dayData.issEmptyDay() || dayData.getmCycleDay() == null) {
		} else {
			// The half-transparent grey backdrop is made clickable so that touches do not reach
			// the grid beneath the day fragment.
			mCalendarDayContainer.setBackgroundColor(Color.parseColor("#80515151"));
			mCalendarDayContainer.setClickable(true);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			CalendarDayFragment mCalendarDayFragment = CalendarDayFragment.newInstance(monthIndex,
					day);

			// The recalculation flag is reset on every opening, before the fragment is attached.
			CalendarDayFragment.SetReCalculationRequired(false);
			ft.setCustomAnimations(R.anim.dayfragment_in, 0)
					.replace(R.id.calendarday_container, mCalendarDayFragment).commit();
		}

	}

	@Override
	public void showMeterValueFragment(int testIndex, int testType, double meterValue) {
		// Meter values and reminders open in a separate container stacked over the day fragment,
		// so the day stays loaded underneath.
		mCalendarExtrasContainer.setBackgroundColor(Color.parseColor("#80515151"));
		mCalendarExtrasContainer.setClickable(true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		MeterValueFragment meterValueFragment = MeterValueFragment.newInstance(testIndex, testType,
				meterValue);
		ft.setCustomAnimations(R.anim.dayfragment_in, 0)
				.replace(R.id.calendarday_extrascontainer, meterValueFragment).commit();
	}

	@Override
	public void showReminderFragment(int testIndex, int testId, int reminderId,
			int testType, int compressedDate) {
		mCalendarExtrasContainer.setBackgroundColor(Color.parseColor("#80515151"));
		mCalendarExtrasContainer.setClickable(true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ReminderTimeFragment reminderTimeFragment = ReminderTimeFragment.newInstance(testIndex,
				testId, reminderId, testType, compressedDate);
		ft.setCustomAnimations(R.anim.dayfragment_in, 0)
				.replace(R.id.calendarday_extrascontainer, reminderTimeFragment).commit();
	}

	@Override
	public void showCustomToast(int noticeTextId) {
		// Inflate the Layout
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_customtoast,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(noticeTextId);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	private Handler mHandler = new Handler();
	private Runnable displayNewsItem = new Runnable() {
		@Override
		public void run() {
			// With an empty feed nothing is shown, but the runnable still reschedules itself, so
			// titles appear once the feed loads.
			if (RSSThread.get().mRSSItems.size() != 0) {
				String titleText = RSSThread.get().mRSSItems.get(newsItemIndex).getmTitle();
				mNewsSlidingTitle.setText(titleText);

				Animation slideTitleIn = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.newstitle_in);

				// Set animation and visibility
				mNewsSlidingTitle.setAnimation(slideTitleIn);
				mNewsSlidingTitle.setVisibility(View.VISIBLE);

				// Wraps to 0 after the last item, so the titles repeat in order.
				if (newsItemIndex == (RSSThread.get().mRSSItems.size() - 1)) {
					newsItemIndex = 0;
				} else {
					newsItemIndex++;
				}
			}
			// Reposts itself every five seconds until onPause removes it.
			mHandler.postDelayed(this, NEWSITEM_DISPLAY_LENGTH);
		}
	};

	@Override
	public void showLoadingScreen(int messageId) {
		mLoadingScreenContainer.setVisibility(View.VISIBLE);
		mProgressText.setText(messageId);
	}

	@Override
	public void hideLoadingScreen() {
		mLoadingScreenContainer.setVisibility(View.GONE);
	}

	@Override
	public void refreshDayHierarchy() {
		FragmentManager fm = getSupportFragmentManager();
		CalendarDayFragment mCalendarDayFragment = (CalendarDayFragment) fm
				.findFragmentById(R.id.calendarday_container);
		mCalendarDayFragment.updateDayHierarchy();
		refreshCalendarGrid();
	}

	@Override
	public void back() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The help action toggles the legend: it is shown when it has never been added or is
		// hidden, and hidden otherwise.
		switch (id) {
		case R.id.action_help:
			LegendFragment mLegendFragment = (LegendFragment) getSupportFragmentManager()
					.findFragmentById(R.id.calendarmonths_legendcontainer);

			if (mLegendFragment == null) {
				showLegend();
			} else if (mLegendFragment.isHidden()) {
				showLegend();
			} else {
				hideLegend();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void done(int monthIndex) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FragmentManager fm = getSupportFragmentManager();
		CalendarDayFragment mCalendarDayFragment = (CalendarDayFragment) fm
				.findFragmentById(R.id.calendarday_container);

		ft.setCustomAnimations(0, R.anim.abc_fade_out).hide(mCalendarDayFragment).commit();

		mCalendarDayContainer.setBackgroundResource(0);
		mCalendarDayContainer.setClickable(false);
		sCalendarShortOpen = false;

		// Only the month whose day was open is redrawn.
		mMonthGridAdapters.get(monthIndex).notifyDataSetChanged();
	}

	@Override
	public void okMeterValueFragment(int testIndex, int testType, double meterValue) {
		FragmentManager fm = getSupportFragmentManager();
		CalendarDayFragment mCalendarDayFragment = (CalendarDayFragment) fm
				.findFragmentById(R.id.calendarday_container);

		mCalendarDayFragment.setMeterValue(testIndex, testType, meterValue);
		hideExtraFragment();
	}

	@Override
	public void okReminderFragment(int testIndex, int testType, int reminderId) {
		FragmentManager fm = getSupportFragmentManager();
		CalendarDayFragment mCalendarDayFragment = (CalendarDayFragment) fm
				.findFragmentById(R.id.calendarday_container);

		mCalendarDayFragment.setReminder(testIndex, testType, reminderId);
		hideExtraFragment();
	}

	@Override
	public void cancel() {
		hideExtraFragment();
	}

	private IntentFilter updateIntentFilter;
	/**
	 * Receives sync_action broadcasts while the activity is resumed; a DatabaseUpdated result is
	 * recorded so no further download is requested this run.
	 */
	private BroadcastReceiver updateIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String syncOption = intent.getStringExtra("syncOption");

			// The syncOption extra must be present, since compareTo is called on it directly.
			if (syncOption.compareTo("DatabaseUpdated") == 0) {
				LotusApplication.CalendarUpdatedFromServer = true;
			}

			// UI update here
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Update Calendar Grid
					refreshCalendarGrid();
				}
			});

			Log.d(intent.getStringExtra("syncOption"));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registration here is paired with unregistration in onPause, and the ticker starts one
		// interval after the screen resumes.
		registerReceiver(updateIntentReceiver, updateIntentFilter);
		mHandler.postDelayed(displayNewsItem, NEWSITEM_DISPLAY_LENGTH);

		// A pending forced update is consumed once, by rebuilding the grid.
		if (LotusApplication.forceUpdateCalendar) {
			LotusApplication.forceUpdateCalendar = false;
			refreshCalendarGrid();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(updateIntentReceiver);
		// Stops the ticker so it does not keep updating while the activity is not in front.
		mHandler.removeCallbacks(displayNewsItem);
	}

	@Override
	public void onStop() {
		super.onStop();

		// With cloud backup on, every time the activity stops the local database is uploaded.
		if (UserData.mCurrentUserSettings.issUsingCloudBackup())
			SyncClient.sendDatabaseToServer(mActivity);
	}

	@Override
	protected void onDestroy() {
		// The shared calendar data holds this activity; the next opening builds it anew.
		MonthCalendarData.release(this);
		super.onDestroy();
	}

	/**
	 * Hides whichever fragment is in the extras container and removes its backdrop, leaving the
	 * day fragment in place.
	 */
	private void hideExtraFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.calendarday_extrascontainer);
		ft.setCustomAnimations(0, R.anim.abc_fade_out).hide(fragment).commit();

		mCalendarExtrasContainer.setBackgroundResource(0);
		mCalendarExtrasContainer.setClickable(false);

	}

	@Override
	public void refreshCalendarGrid() {
		populateCalendarObject();
		mCalendarScroll.invalidate();
	}

	@Override
	public void close() {
		hideLegend();
	}

	/**
	 * Each call adds a new legend fragment in place of the previous one, over a click-blocking
	 * backdrop.
	 */
	public void showLegend() {
		mLegendContainer.setBackgroundColor(Color.parseColor("#80515151"));
		mLegendContainer.setClickable(true);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		LegendFragment legendFragment = LegendFragment.newInstance();
		ft.setCustomAnimations(R.anim.dayfragment_in, 0)
				.replace(R.id.calendarmonths_legendcontainer, legendFragment).commit();
	}

	/**
	 * Hides the legend fragment and removes its backdrop.
	 */
	public void hideLegend() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.calendarmonths_legendcontainer);
		ft.setCustomAnimations(0, R.anim.abc_fade_out).hide(fragment).commit();

		mLegendContainer.setBackgroundResource(0);
		mLegendContainer.setClickable(false);
	}

	@Override
	public void tipsandissues() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	@Override
	public void afterServerTrip(CommParameters parameters) {
		String requestType = parameters.getmMap().get("requestType");

		if (requestType.equals("lastuserdatachanged")) {
			String serverLastModified = parameters.getmMap().get("LastModified");

			if (serverLastModified != null && !serverLastModified.isEmpty()) {
				CustomDate serverDate = new CustomDate(Convert.fromJSONDateFormat(serverLastModified));
				GregorianCalendar serverCalendar = serverDate.getDateTimeGregorian();

				Queries q = new Queries(mActivity);
				Date localDate = q.getLastModifiedDateTime();

				CustomDate date = new CustomDate(localDate);

				GregorianCalendar localCalendar = date.getDateTimeGregorian();

				// The server copy is downloaded only when its last change is later than the local
				// last change; equal times leave the local data as it is.
				boolean serverMoreRecent = localCalendar.compareTo(serverCalendar) < 0;

				if (serverMoreRecent)
					SyncClient.getDatabaseFromServer(mActivity);
			}
		}
	}
}
