/*
 * Creates Normal cycles for the current user in a window around a given day, using the user and
 * settings held statically in UserData. It steps one day at a time from three average cycle
 * lengths before that day to one day after it. On each day that has neither a stored cycle day nor
 * a containing cycle, it builds a cycle one average length long, inserts it through the CYCLE
 * provider URI and then adjusts its days from the settings.
 */
package com.ix47.renvonix.Utilities;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleGlobals;
import com.ix47.renvonix.Database.Provider;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.UserModels.UserData;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CycleGenerator {
	Context context;
	
	public CycleGenerator(Context context) {
		this.context = context;
	}
	public void generate(GregorianCalendar today){
		
		// Taken before the calendar is moved, so it keeps the given day as a yyyyMMdd int for the
		// today check.
		int yearmonthday = Convert.getIntDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
		int averageCL = UserData.mCurrentUserSettings.getmAverageCycleLength();
		int averagePL = UserData.mCurrentUserSettings.getmAveragePeriodLength();
		if(averageCL < 28) {
			averageCL = 28;
		}
		
		int minus31Days = averageCL * -1;
		
		// The passed calendar itself is moved here and by the loop, and it ends two days after the
		// given day.
		today.add(Calendar.DATE,  minus31Days);
		today.add(Calendar.DATE,  minus31Days);
		today.add(Calendar.DATE,  minus31Days);
		// With a length of 30 the calendar goes back 90 days and the loop runs 92 times, covering
		// that day through one day after the given day.
		int daysToAddToGet2Months = 1 + (minus31Days*-3);
		Queries query = new com.ix47.renvonix.Database.Queries(context);
		for(int i = 0 ; i <= daysToAddToGet2Months; i++) {
			int currentYear = today.get(Calendar.YEAR);
			int currentMonth = today.get(Calendar.MONTH) + 1;
			int dayOfMonth = today.get(Calendar.DATE);
			if(query.getCycleDay(UserData.mCurrentUser.getmAppUserId(), currentYear, currentMonth, dayOfMonth) == null)
			{
				if(query.getCycleContainingDate(UserData.mCurrentUser.getmAppUserId(), currentYear, currentMonth, dayOfMonth) == null)
				{
					int startDate = Convert.getIntDate(currentYear, currentMonth, dayOfMonth);
					// the calendar month is 0 based.
					GregorianCalendar endDateCalendar = new GregorianCalendar(currentYear, currentMonth - 1, dayOfMonth);
					endDateCalendar.add(Calendar.DAY_OF_MONTH, averageCL);					
					int endDate = Convert.getIntDate(endDateCalendar.get(Calendar.YEAR), endDateCalendar.get(Calendar.MONTH) + 1, endDateCalendar.get(Calendar.DAY_OF_MONTH));
					
					//Does it inlcude today?
					boolean todayIncluded = false;
					// yyyyMMdd ints sort in date order, so plain comparison checks the range.
					// endDate is the next cycle's start, so it is not part of this cycle.
					if(yearmonthday >= startDate && yearmonthday < endDate)
						todayIncluded = true;
					
				    CycleData newData = new CycleData(UserData.mCurrentUser.getmAppUserId(), startDate, endDate, CycleGlobals.CycleType.Normal, UserData.mCurrentUserSettings.getmMCL(), UserData.mCurrentUserSettings.getmMLP(), UserData.mCurrentUserSettings.getmMLOD(), UserData.mCurrentUserSettings.getmMLOD());
				    Log.d("insert newly generated cycle into database.");	
				    // insert into database.
				    try {
				       Uri uri = context.getContentResolver().insert(Provider.CYCLE.getUri(), newData.getContentValues());
					   // If the insert throws, the id stays unset and the days are still adjusted
					   // below.
					   newData.setmCycleId((int) ContentUris.parseId(uri));
				    } catch (Exception ex) {
				    	Log.d("Could not write to database.", ex);
				    }
				    newData.adjustDaysInCycleWithSettings(context, UserData.mCurrentUserSettings, true, todayIncluded);
				}				
			}
			today.add(Calendar.DATE, 1);
		}
	}
}
