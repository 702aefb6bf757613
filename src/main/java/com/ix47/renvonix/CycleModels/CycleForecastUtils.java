/*
 * Writes forecast cycles and their days to the cycle database, and rebuilds them after a date when
 * data changes. One of the two generateForecastCycle methods first sets the forecast parameters in
 * CycleGlobals. generateForecastDay then marks each day by its zero-based index in the cycle, and
 * generateForecastDayData adds tests and reminders for the days it marked. The public methods
 * differ in where the first forecast day comes from. All of them read UserData.mCurrentUser and
 * mCurrentUserSettings, so those must be loaded before any is called.
 */
package com.ix47.renvonix.CycleModels;

import android.app.Activity;
import android.util.Log;

import com.ix47.renvonix.CalendarModels.CalendarDataUtils;
import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.CalendarModels.MonthCalendarData;
import com.ix47.renvonix.CalendarModels.MonthDayData;
import com.ix47.renvonix.DatabaseOperations.CalendarDatabase;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.UserModels.UserData;

import java.util.ArrayList;

public class CycleForecastUtils
{
  private Activity mActivity;
  private CycleDatabase mCycleDatabase;

  public CycleForecastUtils(Activity pActivity)
  {
    this.mActivity = pActivity;
    this.mCycleDatabase = new CycleDatabase(mActivity);
  }

  /**
   * Adds fertility indexes 7 to 17 to the shared list and takes period and cycle length from the
   * user settings. It returns element 0 of the cycle's forecasting data, which
   * runForecastForOldUser treats as a date and moves on by one day.
   */
  private int generateForecastCycleWithPrevious(final int pCycleId)
  {
    int[] cycleForecastingData = mCycleDatabase.getCycleForecastingData(pCycleId);
    int calcMCL = (cycleForecastingData[2] == 0) ? cycleForecastingData[3] : cycleForecastingData[2];
    for(int i=7;i<18;i++)
    {
      CycleGlobals.mForecastedFertilityDays.add(i);
    }
    CycleGlobals.mForecastedPeriodDays = UserData.mCurrentUserSettings.getmAveragePeriodLength();
    CycleGlobals.mForecastedPregnancyDays = 2;
    CycleGlobals.mForecastedCycleLength = UserData.mCurrentUserSettings.getmAverageCycleLength();
    return cycleForecastingData[0];
  }

  /**
   * Same as the method above but with fertility indexes 7 to 16, one fewer, and nothing returned.
   */
  private void generateForecastCycleWithoutPrevious()
  {
    for(int i=7;i<17;i++)
    {
      CycleGlobals.mForecastedFertilityDays.add(i);
    }
    CycleGlobals.mForecastedPeriodDays = UserData.mCurrentUserSettings.getmAveragePeriodLength();
    CycleGlobals.mForecastedPregnancyDays = 2;
    CycleGlobals.mForecastedCycleLength = UserData.mCurrentUserSettings.getmAverageCycleLength();
  }

  /**
   * Marks a day by its index. Ovulation falls at index MLOD-1, for example index 13 when MLOD is
   * 14. Period covers indexes below mForecastedPeriodDays, so 5 gives indexes 0 to 4 at Medium.
   * The fertile and pregnancy flags are only ever set true here, never cleared. With 2 pregnancy
   * days and an average length of 28, the test index+2 > 27 holds for indexes 26 and 27, the last
   * two days.
   */
  private CycleDayData generateForecastDay(CycleDayData pCycleDay, final int pIndex)
  {
    //add ovulation day
    if (UserData.mCurrentUserSettings.getmMLOD()-1 == pIndex)
    {
      pCycleDay.setsOvulationDay(true);
    }
    else
    {
      pCycleDay.setsOvulationDay(false);
    }

    if (pIndex < CycleGlobals.mForecastedPeriodDays)
    {
      //day is in period
      pCycleDay.setsPeriodDay(true);
      pCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Medium);
    }
    else
    {
      //day is not in period but has to still be added
      pCycleDay.setsPeriodDay(false);
      pCycleDay.setmBleedIntensity(CycleGlobals.BleedIntensity.Clear);
    }
    if (CycleGlobals.mForecastedFertilityDays.contains(pIndex))
    {
      pCycleDay.setsFertileDay(true);
    }
    if (pIndex + CycleGlobals.mForecastedPregnancyDays > UserData.mCurrentUserSettings.getmAverageCycleLength()-1)
    {
      pCycleDay.setsPregnancyDay(true);
    }
    return pCycleDay;
  }

  /**
   * Needs the day's row id, since each test takes it as its parent, so it is called only after
   * addDay or on days read back from the database. A reminder is added only for days on or after
   * mCurrentCompressedDate. Pregnancy uses test type 2 and fertility uses type 1.
   */
  private CycleDayData generateForecastDayData(CycleDayData pCycleDay)
  {
    if(pCycleDay.issPregnancyDay())
    {
      if(UserData.mCurrentUserSettings.issTestingPregnancy())
      {
        //create pregnancy test for testing day
        int pregnancyTestId = createPregnancyTest(pCycleDay.getmDayId());
        if(UserData.mCurrentUserSettings.issUsingReminders())
        {
          if(pCycleDay.getmDate() >= CalendarGlobals.mCurrentCompressedDate)
          {
            createReminder(pregnancyTestId, 2, pCycleDay.getmDate());
          }
        }
      }
    }
    if(pCycleDay.issFertileDay())
    {
      if(UserData.mCurrentUserSettings.issTestingFertility())
      {
        //create fertility test for testing day
        int fertilityTestId = createFertilityTest(pCycleDay.getmDayId());
        if(UserData.mCurrentUserSettings.issUsingReminders())
        {
          if(pCycleDay.getmDate() >= CalendarGlobals.mCurrentCompressedDate)
          {
            createReminder(fertilityTestId, 1, pCycleDay.getmDate());
          }
        }
      }
    }
    return pCycleDay;
  }

  /**
   * Each pass adds a whole cycle of mForecastedCycleLength days. The flag is only checked between
   * cycles, so the cycle that contains pForecastToDate is always finished. The test is equality,
   * so the start date must be on or before pForecastToDate for the loop to end.
   */
  private void generateForecastData(final int pForecastToDate, int pStartDate)
  {
    CalendarDataUtils calendarDataUtils = new CalendarDataUtils();
    boolean flag = false;
    while(!flag)
    {
      CycleData newCycle = new CycleData(UserData.mCurrentUser.getmAppUserId(),
                                         CycleGlobals.mForecastedCycleLength,
                                         UserData.mCurrentUserSettings.getmMLOD());
      // The returned cycle carries the id that its days are stored under.
      CycleData cycleAdded = mCycleDatabase.addCycle(newCycle);
      int dbStartDate = 0;
      int dbEndDate = 0;
      for(int i=0;i<CycleGlobals.mForecastedCycleLength;i++)
      {
        if(i==0)
        {
          dbStartDate = pStartDate;
        }
        if(i==CycleGlobals.mForecastedCycleLength-1)
        {
          dbEndDate = pStartDate;
        }
        if(pStartDate==pForecastToDate)
        {
          flag = true;
        }
        CycleDayData newCycleDay = new CycleDayData(cycleAdded.getmCycleId(), pStartDate);
        newCycleDay = generateForecastDay(newCycleDay, i);
        // The day is stored before its tests are made, so that generateForecastDayData can use its
        // new id.
        newCycleDay = mCycleDatabase.addDay(newCycleDay);
        generateForecastDayData(newCycleDay);
        pStartDate = calendarDataUtils.addDayToDate(pStartDate);
      }
      // The start and end dates are written only after every day of the cycle has been added.
      mCycleDatabase.updateCycleDates(cycleAdded.getmCycleId(), dbStartDate, dbEndDate);
    }
  }

  /**
   * Test type 1 makes a fertility reminder, and any other value makes a pregnancy one. The
   * reminder is saved in the cycle database only when adding it to the user's calendar returns
   * true.
   */
  private void createReminder(final int pTestId, final int pTestType, final int pTestDate)
  {
    TestReminder newReminder;
    int compDate = pTestDate;
    String reminderText = "";
    if(pTestType==1)
    {
      //fertility test
      reminderText = "Take a Fertility Test";
    }
    else
    {
      //pregnancy test
      reminderText = "Take a Pregnancy Test";
    }
    newReminder = new TestReminder(pTestId, 7, 0, 0, reminderText);
    if(new CalendarDatabase(mActivity).addReminder(newReminder, UserData.mCurrentUser.getmCalendarId(), compDate))
    {
      mCycleDatabase.addReminder(newReminder);
    }
  }

  private int createFertilityTest(final long pParentId)
  {
    FertilityTest fertilityTest = new FertilityTest(pParentId, 0, 0.0, 1);
    // Returns the id of the stored test, which createReminder links the reminder to.
    return mCycleDatabase.addFertilityTest(fertilityTest).getmTestId();
  }

  private int createPregnancyTest(final long pParentId)
  {
    PregnancyTest pregnancyTest = new PregnancyTest(pParentId, 0, 0.0, 2);
    return mCycleDatabase.addPregnancyTest(pregnancyTest).getmTestId();
  }

  /**
   * The forecast end is the last day of the third list in pForecastForDays, so that list must
   * exist and must not be empty.
   */
  public void runForecastForOldUser(final ArrayList<ArrayList<MonthDayData>> pForecastForDays, final int pLastId)
  {
    CalendarDataUtils calendarDataUtils = new CalendarDataUtils();
    //generate forecasting prerequisites
    int startDate = generateForecastCycleWithPrevious(pLastId);

    //increment to the next day
    startDate = calendarDataUtils.addDayToDate(startDate);

    //get the forecast to date from forecast for days
    MonthDayData forecastDay = pForecastForDays.get(2).get(pForecastForDays.get(2).size()-1);
    int forecastToDate = calendarDataUtils.compressDateDetails(forecastDay.getmYear(), forecastDay.getmMonth(), forecastDay.getmDate());

    //start generating forecasting data
    generateForecastData(forecastToDate, startDate);
  }

  /**
   * Days from pUserStartDate to pUserEndDate, both included, go into a Filler cycle. For example,
   * equal dates give one day and a length of 1, while a start after the end gives no days and a
   * length of 0. After the loop, startDate is the day after the last filler day, and forecasting
   * begins there.
   */
  public void runForecastForNewUser(final int pUserStartDate, final int pUserEndDate, final int pForecastToDate)
  {
    CalendarDataUtils calendarDataUtils = new CalendarDataUtils();
    int startDate = pUserStartDate;
    int endDate = pUserEndDate;
    CycleData newCycle = new CycleData(UserData.mCurrentUser.getmAppUserId(), startDate, endDate, CycleGlobals.CycleType.Filler, 0, 0, 0, 0);
    CycleData cycleAdded = mCycleDatabase.addCycle(newCycle);
    int i=0;
    if(startDate<=endDate)
    {
      do
      {
        CycleDayData newCycleDay = new CycleDayData(cycleAdded.getmCycleId(), startDate);
        newCycleDay = mCycleDatabase.addDay(newCycleDay);
        startDate = calendarDataUtils.addDayToDate(startDate);
        i++;
      } while(startDate<=endDate);
    }
    mCycleDatabase.updateCycleLength(cycleAdded.getmCycleId(), i);
    generateForecastCycleWithoutPrevious();
    generateForecastData(pForecastToDate, startDate);
    // The calendar is repopulated so that it shows the days just written.
    MonthCalendarData.get(mActivity).populateCalendar();
  }

  /**
   * Does not call either generateForecastCycle method, so it uses whatever CycleGlobals already
   * holds. It reuses the stored days after pAfterDate, re-marking and re-testing each one, and
   * then adds new days where a cycle is still short.
   */
  public void runForecastForChangedData(final int pAfterDate)
  {
    ArrayList<Integer> cyclesList = new ArrayList<>();
    cyclesList.addAll(mCycleDatabase.getCycleIdsAfterDate(pAfterDate, UserData.mCurrentUser.getmAppUserId()));

    ArrayList<CycleDayData> cycleDays = new ArrayList<>();
    Log.d("DEBUG","\nNEW\n");
    for(int i=0;i<cyclesList.size();i++)
    {
      cycleDays.addAll(mCycleDatabase.getCycleDayAndData(cyclesList.get(i)));
    }

    // j is the index within the cycle and k indexes cyclesList. The existing days are dealt out in
    // date order, mForecastedCycleLength days per cycle. Days left over after the last cycle are
    // deleted. If the days run out early, their cycle is padded below and the later ones filled.
    int j=0, k=0;
    for(int i=0;i<cycleDays.size();i++)
    {
      // j is reset only inside the branch below. Once k passes the last cycle, j stays at or above
      // the length, so every later day moves k on again and is deleted.
      if(j>=CycleGlobals.mForecastedCycleLength)
      {
        k++;
      }
      CycleDayData day = cycleDays.get(i);
      if(k<cyclesList.size())
      {
        if(j>=CycleGlobals.mForecastedCycleLength)
        {
          j=0;
        }
        day.setmCycleId(cyclesList.get(k));

          // Order matters here: untaken tests are removed first, which may clear the fertile or
          // pregnancy flag, then the day is re-marked by index, and then new tests are made for
          // it.
          day = generateForecastDayData(generateForecastDay(clearPregnancyTestsNotTaken(clearFertilityTestsNotTaken(day)),j));
          Log.d("DEBUG","UPDATING day=" + day.getmDayId() + " index=" + j + " date=" + day.getmDate() + " cycle=" + day.getmCycleId());
          mCycleDatabase.updateCycleDayFromForecast(day);
          if(j==0)
          {
            mCycleDatabase.updateCycleDates(cyclesList.get(k),day.getmDate(),0);
            mCycleDatabase.updateCycleLength(cyclesList.get(k),CycleGlobals.mForecastedCycleLength);
          }
          if(j==CycleGlobals.mForecastedCycleLength-1)
          {
            mCycleDatabase.updateCycleDates(cyclesList.get(k),0,day.getmDate());
          }
          j++;

      }
      else
      {
        mCycleDatabase.deleteDay(day.getmDayId());
        Log.d("DEBUG","DELETING day=" + day.getmDayId() + " index=" + j + " date=" + day.getmDate() + " cycle=" + day.getmCycleId());
      }
    }
    CalendarDataUtils calendarDataUtils = new CalendarDataUtils();
    // At least one day must exist after pAfterDate, or this index is -1. After any deletions k
    // is past the last cycle, so no padding is added. Otherwise cycle k is padded, and each cycle
    // after it gets all its days.
    int lastDate = calendarDataUtils.addDayToDate(cycleDays.get(cycleDays.size()-1).getmDate());
    for(;k<cyclesList.size();k++,j=0)
    {
      for(;j<CycleGlobals.mForecastedCycleLength;j++)
      {
        CycleDayData newDay = new CycleDayData(cyclesList.get(k), lastDate);
        newDay = generateForecastDay(newDay, j);
        newDay = mCycleDatabase.addDay(newDay);
        newDay = generateForecastDayData(newDay);
        lastDate = calendarDataUtils.addDayToDate(lastDate);
        Log.d("DEBUG","ADDING day=" + newDay.getmDayId() + " index=" + j + " date=" + newDay.getmDate() + " cycle=" + newDay.getmCycleId());
        if(j==0)
        {
          mCycleDatabase.updateCycleDates(cyclesList.get(k),newDay.getmDate(),0);
          mCycleDatabase.updateCycleLength(cyclesList.get(k),CycleGlobals.mForecastedCycleLength);
        }
        if(j==CycleGlobals.mForecastedCycleLength-1)
        {
          mCycleDatabase.updateCycleDates(cyclesList.get(k),0,newDay.getmDate());
        }
      }
    }
  }

  /**
   * Deletes each not-taken fertility test and its reminder, if it has one, and keeps taken tests.
   * The fertile flag is cleared when every test was not taken, which also holds for a day with no
   * tests at all, since 0 equals 0.
   */
  private CycleDayData clearFertilityTestsNotTaken(CycleDayData pCycleDay)
  {
    int dayId = pCycleDay.getmDayId();
    ArrayList<FertilityTest> fertilityTests = mCycleDatabase.getFertilityTests(dayId);
    int count = 0;
    for(int i=0;i<fertilityTests.size();i++)
    {
      if(fertilityTests.get(i).getmTestResult() == CycleGlobals.TestResult.NotTaken)
      {
        mCycleDatabase.deleteTest(fertilityTests.get(i).getmTestId());
        count++;
        if(fertilityTests.get(i).getmTestReminder()!=null)
        {
          mCycleDatabase.deleteReminder(fertilityTests.get(i).getmTestReminder().getmReminderId());
        }
      }
    }
    if(count==fertilityTests.size())
    {
      pCycleDay.setsFertileDay(false);
    }
    return pCycleDay;
  }

  /**
   * Same as clearFertilityTestsNotTaken, but for pregnancy tests and the pregnancy flag.
   */
  private CycleDayData clearPregnancyTestsNotTaken(CycleDayData pCycleDay)
  {
    int dayId = pCycleDay.getmDayId();
    ArrayList<PregnancyTest> pregnancyTests = mCycleDatabase.getPregnancyTests(dayId);
    int count = 0;
    for(int i=0;i<pregnancyTests.size();i++)
    {
      if(pregnancyTests.get(i).getmTestResult() == CycleGlobals.TestResult.NotTaken)
      {
        mCycleDatabase.deleteTest(pregnancyTests.get(i).getmTestId());
        count++;
        if(pregnancyTests.get(i).getmTestReminder()!=null)
        {
          mCycleDatabase.deleteReminder(pregnancyTests.get(i).getmTestReminder().getmReminderId());
        }
      }
    }
    if(count==pregnancyTests.size())
    {
      pCycleDay.setsPregnancyDay(false);
    }
    return pCycleDay;
  }

  /**
   * Writes the current MLP and MLOD to every cycle whose id comes after pLastCycleId for this
   * user.
   */
  public void runOvulationForecast(int pLastCycleId)
  {
    ArrayList<Integer> cyclesList = new ArrayList<>();
    cyclesList.addAll(mCycleDatabase.getCycleIdsAfterId(UserData.mCurrentUser.getmAppUserId(), pLastCycleId));

    for(Integer cycleId : cyclesList)
    {
      mCycleDatabase.updateCycleLP(cycleId, UserData.mCurrentUserSettings.getmMLP());
      mCycleDatabase.updateCyclePMLOD(cycleId, UserData.mCurrentUserSettings.getmMLOD());
      //the ovulation day is only reset when no CMLOD is set for the cycle
      if(mCycleDatabase.getCycleCMLOD(cycleId)==0)
      {
        mCycleDatabase.removeOvulationDay(cycleId);
        mCycleDatabase.setOvulationDay(cycleId, UserData.mCurrentUserSettings.getmMLOD());
      }
    }
  }
}
