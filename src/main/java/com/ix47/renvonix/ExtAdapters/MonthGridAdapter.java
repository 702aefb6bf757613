/*
 * Draws each cell of a month calendar grid from its MonthDayData and, for real days, the stored
 * cycle day and test results. getView stores the current cell's views and data in instance fields
 * and then calls private helpers that read those fields, so the helpers must run after the fields
 * are set. For each non-padding day setCycleGridDay resets the cell through setStandardDay, then
 * overlays a pregnancy, fertility or period look in that order of precedence. Afterwards the inner
 * layout copies the outer colour, or for past predicted days the date text does.
 */
package com.ix47.renvonix.ExtAdapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.CalendarModels.MonthDayData;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.CycleModels.CycleGlobals;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.Log;

import java.util.ArrayList;

public class MonthGridAdapter extends ArrayAdapter<MonthDayData> {

	/**
	 * These view and data fields describe only the cell currently in getView; each call overwrites
	 * them before any helper reads them.
	 */
	private TextView mGridDayDateText = null;
	private LinearLayout mGridDayBackgroundLayout = null;
	private LinearLayout mGridDayInnerBackgroundLayout = null;
	private ImageView mSexualActivityImage = null;
	private ImageView mGridImage = null;
	private MonthDayData mCalendarDay = null;
	private CycleDayData mCycleDay = null;
	private ArrayList<MonthDayData> mDays;
	private Activity mActivity = null;
	private CycleDatabase mCycleDatabase = null;
	private CalendarGlobals.CalendarDateState mCalendarDayDateState = null;

	/**
	 * Refreshed from the user settings on every getView, so a settings change shows on the next
	 * redraw; when false, untested days hide the test kit icon.
	 */
	private boolean showPregnancyTestReminder = true;
	private boolean showFertilityTestReminder = true;

	public MonthGridAdapter(Activity context, ArrayList<MonthDayData> days) {
		super(context, 0, days);
		mActivity = context;
		mDays = days;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridItemView = convertView;

		if (gridItemView == null) {
			gridItemView = mActivity.getLayoutInflater().inflate(R.layout.grid_day_item, null);
		}

		showPregnancyTestReminder = UserData.mCurrentUserSettings.issTestingPregnancy();
		showFertilityTestReminder = UserData.mCurrentUserSettings.issTestingFertility();

		mCycleDatabase = new CycleDatabase(mActivity);
		mCalendarDay = mDays.get(position);

		mGridDayDateText = (TextView) gridItemView.findViewById(R.id.day_item_date);
		mGridDayBackgroundLayout = (LinearLayout) gridItemView.findViewById(R.id.grid_dayitem_background);
		mGridDayInnerBackgroundLayout = (LinearLayout) gridItemView.findViewById(R.id.grid_dayitem_inner_background);
		mSexualActivityImage = (ImageView) gridItemView.findViewById(R.id.day_item_sexualactivity);
		mGridImage = (ImageView) gridItemView.findViewById(R.id.day_item_image);
		// A recycled cell may still run the selected day's animation.
		mGridDayDateText.clearAnimation();

		// Padding cells show no date and a white background and skip all cycle lookups.
		if (mCalendarDay.issEmptyDay()) {
			mGridDayDateText.setVisibility(View.INVISIBLE);
			mGridDayBackgroundLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		else {
			// A recycled padding cell left the date hidden.
			mGridDayDateText.setVisibility(View.VISIBLE);

			//Select Day in Dummy Mode
			if (mCalendarDay.isDummyMode()) {
				// Dummy days are always drawn as past days, so setStandardDay gives them a grey
				// background and white text; setCycleGridDay turns the selected one pink.
				mCalendarDayDateState = CalendarGlobals.CalendarDateState.Past;
				setCycleGridDay(false);
				// The animation comes after setCycleGridDay because that call resets the text to
				// medium size and setDayAnimation enlarges it.
				if (mCalendarDay.issSelected())
					setDayAnimation();
				// setInnerGridColor reads the outer background, so it must follow setCycleGridDay,
				// which sets it.
				setInnerGridColor();
			}
			
			//Calendar Day
			else {

				Queries query = new Queries(getContext());
				
				if (mCalendarDay == null || mCalendarDay.getmCycleDay() == null) {
					Log.d("Calendar Day Missing");
				}

				//Get CycleData; a missing day is drawn as a plain day of its state
				mCycleDay = (mCalendarDay.getmCycleDay() == null) ? null : query.getCycleDay(mCalendarDay.getmCycleDay()
						.getmDayId());

				// A past day whose cycle is not marked actual counts as predicted; it gets no
				// state colours and uses the alternate icon sets.
				boolean isPastPredict = false;

				mCalendarDayDateState = mCalendarDay.getmCalendarDayDateState();
				
				if (mCalendarDayDateState == CalendarGlobals.CalendarDateState.Past && mCycleDay != null) {
					if (!query.getCycle(mCycleDay.getmCycleId()).issActual())
						isPastPredict = true;
				}

				setCycleGridDay(isPastPredict);

				// For a past predicted day the date text takes the outer background colour and the
				// inner layout is left unchanged; other days fill the inner layout with that
				// colour instead.
				if (isPastPredict)
					setPastPredictedTextColor();
				else
					setInnerGridColor();

				if (mCalendarDay.issSelected())
					setDayAnimation();
			}
		}

		return gridItemView;
	}

	private void setInnerGridColor() {
		// The cast relies on the background having been set with setBackgroundColor, as
		// setStandardDay does for Present, Future and Past days, which leaves a ColorDrawable.
		final ColorDrawable background = (ColorDrawable) mGridDayBackgroundLayout
				.getBackground();
		int innerColor = background.getColor();
		mGridDayInnerBackgroundLayout.setBackgroundColor(innerColor);
	}

	private void setPastPredictedTextColor() {
		final ColorDrawable background = (ColorDrawable) mGridDayBackgroundLayout
				.getBackground();
		int textColor = background.getColor();
		mGridDayDateText.setTextColor(textColor);
	}

	private void setCycleGridDay(boolean isPastPredict) {

		// Runs first so a recycled cell loses earlier icons and colours before the new ones are
		// applied.
		setStandardDay();

		mGridDayDateText.setText(Integer.toString(mCalendarDay.getmDate()));

		mGridDayDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getResources().getDimension(R.dimen.medium_text_size));

		// In dummy mode mCycleDay is not refreshed and may belong to an earlier cell, so this
		// return must come before any use of it.
		if (mCalendarDay.isDummyMode()) {
			if (mCalendarDay.issSelected())
				mGridDayBackgroundLayout.setBackgroundColor(mActivity
						.getResources().getColor(R.color.pink));
			return;
		}
		// Days with no stored cycle day keep the standard look.
		if (mCycleDay == null)
			return;

		if (mCycleDay.issSexuallyActiveDay()) {
			if (mCalendarDay.getmCalendarDayDateState() == CalendarGlobals.CalendarDateState.Present)
				mSexualActivityImage.setImageResource(R.drawable.activity1_color);
			else
				mSexualActivityImage.setImageResource(R.drawable.activity1_white);
			mSexualActivityImage.setVisibility(View.VISIBLE);
		}

		// Test type 1 is fertility, 2 is pregnancy
		mCalendarDay.setmFertilityDayState(mCycleDatabase
				.getOverridingTestResult(mCalendarDay.getmCycleDay()
						.getmDayId(), 1));

		mCalendarDay.setmPregnancyDayState(mCycleDatabase
				.getOverridingTestResult(mCalendarDay.getmCycleDay()
						.getmDayId(), 2));
		
		// Day states: 0 negative, 1 positive, 2 no test
		if (mCycleDay.issPregnancyDay() || mCalendarDay.getmPregnancyDayState() < 2) {
			
			mGridImage.setVisibility(View.VISIBLE);
			
			// Today and past predicted days keep the setStandardDay background and get the blue
			// icon set; other days get a pregnancy background, light for the future and full for
			// the past.
			if (mCalendarDayDateState != CalendarGlobals.CalendarDateState.Present && !isPastPredict) {

				if (mCalendarDayDateState == CalendarGlobals.CalendarDateState.Future)
					mGridDayBackgroundLayout
							.setBackgroundColor(mActivity
									.getResources()
									.getColor(
											R.color.light_pregnancy_color));
				else
					mGridDayBackgroundLayout
							.setBackgroundColor(mActivity
									.getResources()
									.getColor(
											R.color.pregnancy_color));

				switch (mCalendarDay.getmPregnancyDayState()) {
				case 0: {
					// A negative result on a future day still shows the test kit, while a past day
					// shows the minus sign.
					if (mCalendarDayDateState == CalendarGlobals.CalendarDateState.Future)
						mGridImage.setImageResource(R.drawable.kit2);
					else
						mGridImage.setImageResource(R.drawable.small_minus);
				}
					break;
				case 1: {
					mGridImage.setImageResource(R.drawable.small_plus);
				}
					break;
				case 2: {
					if (showPregnancyTestReminder)
						mGridImage.setImageResource(R.drawable.kit2);
					else
						mGridImage.setVisibility(View.INVISIBLE);
				}
					break;
				// States outside 0 to 2, such as -1, hide the icon.
				default:
					mGridImage.setVisibility(View.INVISIBLE);
					break;
				}
			} else {
				switch (mCalendarDay.getmPregnancyDayState()) {
				case 0: {
					mGridImage.setImageResource(R.drawable.small_minus_blue);
				}
					break;
				case 1: {
					mGridImage.setImageResource(R.drawable.small_plus_blue);
				}
					break;
				case 2: {
					if (showPregnancyTestReminder)
						mGridImage.setImageResource(R.drawable.kit2blue);
					else
						mGridImage.setVisibility(View.INVISIBLE);
				}
					break;
				default:
					mGridImage.setVisibility(View.INVISIBLE);
					break;
				}
			}
		} else {
			mGridImage.setVisibility(View.VISIBLE);
			
			// Mirrors the pregnancy branch with fertility colours, and the purple icon set for
			// today and past predicted days.
			if(mCycleDay.issFertileDay() || mCalendarDay.getmFertilityDayState() < 2) {
				
				if (mCalendarDayDateState != CalendarGlobals.CalendarDateState.Present && !isPastPredict) {

					if (mCalendarDayDateState == CalendarGlobals.CalendarDateState.Future)
						mGridDayBackgroundLayout
								.setBackgroundColor(mActivity
										.getResources()
										.getColor(
												R.color.light_fertility_color));
					else
						mGridDayBackgroundLayout
								.setBackgroundColor(mActivity
										.getResources()
										.getColor(
												R.color.fertility_color));

					switch (mCalendarDay.getmFertilityDayState()) {
					case 0: {
						if (mCalendarDayDateState == CalendarGlobals.CalendarDateState.Future)
							mGridImage.setImageResource(R.drawable.kit2);
						else
							mGridImage.setImageResource(R.drawable.small_minus);
					}
						break;
					case 1: {
						mGridImage.setImageResource(R.drawable.small_plus);
					}
						break;
					case 2: {
						if (showFertilityTestReminder)
							mGridImage.setImageResource(R.drawable.kit2);
						else
							mGridImage.setVisibility(View.INVISIBLE);
					}
						break;
					default:
						mGridImage.setVisibility(View.INVISIBLE);
						break;
					}
				} else {
					switch (mCalendarDay.getmFertilityDayState()) {
					case 0: {
						mGridImage.setImageResource(R.drawable.small_minus_purple);
					}
						break;
					case 1: {
						mGridImage.setImageResource(R.drawable.small_plus_purple);
					}
						break;
					case 2: {
						if (showFertilityTestReminder)
							mGridImage.setImageResource(R.drawable.kit2purple);
						else
							mGridImage.setVisibility(View.INVISIBLE);
					}
						break;
					default:
						mGridImage.setVisibility(View.INVISIBLE);
						break;
					}
				}
			}
			else {

				// Reached only for days that are neither pregnancy nor fertile days and have no
				// test result below 2. This test leaves out isPastPredict, so past predicted
				// period days also get pink, and their date text later takes that colour.
				if (mCycleDay.issPeriodDay() && mCalendarDayDateState != CalendarGlobals.CalendarDateState.Present) {

					if (mCalendarDayDateState == CalendarGlobals.CalendarDateState.Future)
						mGridDayBackgroundLayout.setBackgroundColor(mActivity
								.getResources().getColor(R.color.light_pink));
					else
						mGridDayBackgroundLayout
								.setBackgroundColor(mActivity.getResources()
										.getColor(R.color.pink));

					setIntensity(mCycleDay.getmBleedIntensity(), isPastPredict);

				} else {

					// Non-period days and today get only the bleed icon, with no background
					// change.
					setIntensity(mCycleDay.getmBleedIntensity(), isPastPredict);

				}
			}
		}
	}

	private void setStandardDay() {
		mSexualActivityImage.setVisibility(View.INVISIBLE);
		mGridImage.setVisibility(View.INVISIBLE);

		// Resets the look by date state: today has dark text on extra light grey, the future white
		// on light grey, the past white on grey.
		switch (mCalendarDayDateState) {
		case Present:
			mGridDayDateText.setTextColor(mActivity.getResources().getColor(
					R.color.dark_grey));
			mGridDayBackgroundLayout.setBackgroundColor(mActivity
					.getResources().getColor(R.color.xlight_grey));
			break;
		case Future:
			mGridDayDateText.setTextColor(mActivity.getResources().getColor(
					R.color.white));
			mGridDayBackgroundLayout.setBackgroundColor(mActivity
					.getResources().getColor(R.color.light_grey));
			break;
		case Past:
			mGridDayDateText.setTextColor(mActivity.getResources().getColor(
					R.color.white));
			mGridDayBackgroundLayout.setBackgroundColor(mActivity
					.getResources().getColor(R.color.grey));
			break;
		default:
			break;
		}
	}

	private void setIntensity(CycleGlobals.BleedIntensity intensity, boolean isPastPredict) {
		mGridImage.setVisibility(View.VISIBLE);

		// Other days use outline drops; today and past predicted days use filled drops.
		if (mCalendarDayDateState != CalendarGlobals.CalendarDateState.Present && !isPastPredict) {
			switch (intensity) {
			// Callers reach setIntensity only for days that are neither fertile nor pregnancy
			// days, so a Clear day always ends with the icon hidden.
			case Clear: {
				if (!mCycleDay.issFertileDay() && !mCycleDay.issPregnancyDay())
					mGridImage.setVisibility(View.INVISIBLE);

				if (mCycleDay.issFertileDay()) {
					if(mCalendarDay.getmFertilityDayState() == -1)
						mGridImage.setVisibility(View.INVISIBLE);
				}
			}
				break;
			case Low:
				mGridImage.setImageResource(R.drawable.drop_1);
				break;
			case Medium:
				mGridImage.setImageResource(R.drawable.drop_2);
				break;
			case High:
				mGridImage.setImageResource(R.drawable.drop_3);
				break;
			default: // do nothing
				break;
			}

		} else {
			switch (intensity) {
			case Clear: {

				if (!mCycleDay.issFertileDay() && !mCycleDay.issPregnancyDay())
					mGridImage.setVisibility(View.INVISIBLE);
				
				if (mCycleDay.issFertileDay()) {
					if(mCalendarDay.getmFertilityDayState() == -1)
						mGridImage.setVisibility(View.INVISIBLE);
				}
			}
				break;
			case Low:
				mGridImage.setImageResource(R.drawable.drop_1_filled);
				break;
			case Medium:
				mGridImage.setImageResource(R.drawable.drop_2_filled);
				break;
			case High:
				mGridImage.setImageResource(R.drawable.drop_3_filled);
				break;
			default: // do nothing
				break;
			}
		}
	}

	private void setDayAnimation() {
		// The selected look is a continuous animation on the date, larger text and hidden icons;
		// getView clears the animation when the cell is reused.
		Animation animSelDay = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.selectedday_continuous);
		mGridDayDateText.setAnimation(animSelDay);
		mGridDayDateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.doublemedium_text_size));
		mSexualActivityImage.setVisibility(View.INVISIBLE);
		mGridImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only clears the flags; cells show the change when getView draws them again.
	 */
	public void resetDummyDaySelection() {
		for (MonthDayData day : mDays) {
			day.setsSelected(false);
		}
	}

}
