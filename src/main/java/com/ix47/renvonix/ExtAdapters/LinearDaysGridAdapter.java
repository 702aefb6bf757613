/*
 * Colours each cell of a compact grid of cycle days by the stored test results and period flag for
 * that day. getView reuses a recycled cell when given, looks up the day's overriding fertility and
 * pregnancy results, resets the cell to grey and then applies at most one colour: pregnancy wins
 * over fertility, and fertility over period. Days from the current date on get the light shade of
 * each colour, earlier days the full shade.
 */
package com.ix47.renvonix.ExtAdapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.R;

import java.util.ArrayList;

public class LinearDaysGridAdapter extends ArrayAdapter<CycleDayData> {

	private ArrayList<CycleDayData> mCycleDays;
	private Activity mActivity = null;

	public LinearDaysGridAdapter(Activity context, ArrayList<CycleDayData> days) {
		super(context, 0, days);
		mActivity = context;
		mCycleDays = days;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridItemView = convertView;

		if (gridItemView == null) {
			gridItemView = mActivity.getLayoutInflater().inflate(
					R.layout.grid_cycleday_item, parent, false);
		}

		CycleDayData day = mCycleDays.get(position);
		FrameLayout gridDayBackgroundLayout = (FrameLayout) gridItemView
				.findViewById(R.id.cycleday_background);
		ImageView img = (ImageView) gridItemView
				.findViewById(R.id.cycleday_image);

		// Test type 1 is fertility, 2 is pregnancy; a result of 1 is positive
		CycleDatabase database = new CycleDatabase(mActivity);
		int fertility = database.getOverridingTestResult(day.getmDayId(), 1);
		int pregnancy = database.getOverridingTestResult(day.getmDayId(), 2);
		
		// A day with none of the colours below keeps the plain grey of a new cell.
		gridDayBackgroundLayout.setBackgroundColor(mActivity
				.getResources().getColor(R.color.light_grey));

		// Dates are compared in the same compressed form as
		// CalendarGlobals.mCurrentCompressedDate, so today counts with the future and gets the
		// light shades.
		if (day.getmDate() >= CalendarGlobals.mCurrentCompressedDate) {

			if(pregnancy == 1){

				gridDayBackgroundLayout
				.setBackgroundColor(mActivity
						.getResources()
						.getColor(
								R.color.light_pregnancy_color));
			}
			// The guards on this and the next check keep the three colours exclusive; for example
			// a period day with pregnancy 1 and fertility 1 stays light pregnancy, not light
			// fertility or light pink.
			if(fertility == 1 && pregnancy != 1){
			
			gridDayBackgroundLayout
					.setBackgroundColor(mActivity
							.getResources()
							.getColor(
									R.color.light_fertility_color));
			}
		
			// Any fertility or pregnancy result other than 1 lets a period day show pink.
			if (day.issPeriodDay() && (pregnancy != 1 && fertility != 1)) {

				gridDayBackgroundLayout
						.setBackgroundColor(mActivity
								.getResources()
								.getColor(
										R.color.light_pink));

			}

		} else {
			// Same precedence as above, with the full shades for past days.
			if(pregnancy == 1){

				gridDayBackgroundLayout
				.setBackgroundColor(mActivity
						.getResources()
						.getColor(
								R.color.pregnancy_color));
			}
			if(fertility == 1 && pregnancy != 1){
			
			gridDayBackgroundLayout
					.setBackgroundColor(mActivity
							.getResources()
							.getColor(
									R.color.fertility_color));
			}
		
			if (day.issPeriodDay() && (pregnancy != 1 && fertility != 1)) {

				gridDayBackgroundLayout
						.setBackgroundColor(mActivity
								.getResources()
								.getColor(
										R.color.pink));

			}
		}
		return gridItemView;
	}

}
