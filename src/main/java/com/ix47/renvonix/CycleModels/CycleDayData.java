/*
 * Holds one day of a cycle and converts it to and from a database row. The Cursor constructor
 * reads the columns named by the string constants, and getContentValues writes them back, storing
 * booleans as 1 or 0 and bleed intensity as its enum ordinal. Every constructor that takes a date
 * passes it through setDate, so year, month and day-of-month match mDate. The positive-pregnancy
 * and positive-fertility flags are never read from or written to a row.
 */
package com.ix47.renvonix.CycleModels;

import android.content.ContentValues;
import android.database.Cursor;

import com.ix47.renvonix.CalendarModels.CalendarDataUtils;
import com.ix47.renvonix.CycleModels.CycleGlobals.BleedIntensity;
import com.ix47.renvonix.UserModels.DataObject;
import com.ix47.renvonix.Utilities.CursorUtil;

public class CycleDayData extends DataObject
{
  /**
   * Row id, 0 until set; getContentValues omits the Id column while it is not positive, so an
   * insert gets its id from the database.
   */
  private int mDayId;
  private int mCycleId;
  /**
   * Compressed date integer, the form that CalendarDataUtils splits apart and that the forecast
   * code compares and advances one day at a time.
   */
  private int mDate;
  /**
   * Derived from mDate by setDate and not kept in step by setmDate.
   */
  private int mCalendarYear, mCalendarMonth, mCalendarDate;

  private boolean sSexuallyActiveDay=false;
  private String mNotes="";
  private CycleGlobals.BleedIntensity mBleedIntensity= CycleGlobals.BleedIntensity.Clear;
  private boolean sPeriodDay=false;
  private boolean sFertileDay=false;
  private boolean sPregnancyDay=false;
  /**
   * No initializer, so this starts false like any boolean field.
   */
  private boolean sPositivePregnancyDay;
  private boolean sPositiveFertilityDay;
  private boolean sOvulationDay=false;

  /**
   * These names are used both as Cursor column lookups and as ContentValues keys, so one change
   * affects reads and writes alike.
   */
  public static final String ID = "Id";
  public static final String CYCLE_ID = "CycleId";
  public static final String DATE = "Date";
  public static final String SEXUAL_ACTIVITY = "SexualActivity";
  public static final String NOTE = "Note";
  public static final String IS_PERIOD_DAY = "IsPeriodDay";
  public static final String IS_FERTILE_DAY = "IsFertileDay";
  public static final String IS_PREGNANCY_DAY = "IsPregnancyDay";
  public static final String BLEED_INTENSITY = "BleedIntensity";
  public static final String IS_OVULATION_DAY = "IsOvulationDay";
  /**
   * Always written as 0, because getDeleteRow in this class returns 0.
   */
  public static final String DELETE_ROW = "DeleteRow";

  /**
   * Leaves every field at its default, including a date of 0 with calendar fields of 0.
   */
  public CycleDayData()
  {

  }

  public CycleDayData(int pCycleId, int pDate)
  {
    this.mCycleId = pCycleId;
    this.mDate = pDate;
    this.setDate(pDate);
  }

  public CycleDayData(int pDayId, int pCycleId, int pDate)
  {
    this.mDayId = pDayId;
    this.mCycleId = pCycleId;
    this.mDate = pDate;
    this.setDate(pDate);
  }

  /**
   * Cycle id stays 0 here, and the bleed integer is mapped leniently by getBleedOrSpottingValue.
   */
  public CycleDayData(int pDayId, int pDate, boolean pSexuallyActiveDay, String pNotes,
                      boolean pPeriodDay, boolean pFertileDay, boolean pPregnancyDay,
                      int pBleedIntensity, boolean pOvulationDay)
  {
    this.mDayId = pDayId;
    this.mDate = pDate;
    this.setDate(pDate);
    this.sSexuallyActiveDay = pSexuallyActiveDay;
    this.mNotes = pNotes;
    this.sPeriodDay = pPeriodDay;
    this.sFertileDay = pFertileDay;
    this.sPregnancyDay = pPregnancyDay;
    this.mBleedIntensity = getBleedOrSpottingValue(pBleedIntensity);
    this.sOvulationDay = pOvulationDay;
  }

  /**
   * Notes stay empty, bleed stays Clear and cycle id stays 0.
   */
  public CycleDayData(int pDayId, int pDate, boolean pFertileDay,
                      boolean pPregnancyDay, boolean pPeriodDay, boolean pOvulationDay)
  {
    this.mDayId = pDayId;
    this.sFertileDay = pFertileDay;
    this.sPregnancyDay = pPregnancyDay;
    this.sPeriodDay = pPeriodDay;
    this.sOvulationDay = pOvulationDay;
    this.mDate = pDate;
    this.setDate(pDate);
  }

  /**
   * Takes no date, so mDate and the calendar fields stay 0, and a later setmDate still leaves the
   * calendar fields at 0.
   */
  public CycleDayData(boolean pSexuallyActiveDay, String pNotes,
                      boolean pPeriodDay, boolean pFertileDay, boolean pPregnancyDay,
                      int pBleedIntensity, boolean pOvulationDay)
  {
    this.sSexuallyActiveDay = pSexuallyActiveDay;
    this.mNotes = pNotes;
    this.sPeriodDay = pPeriodDay;
    this.sFertileDay = pFertileDay;
    this.sPregnancyDay = pPregnancyDay;
    this.mBleedIntensity = getBleedOrSpottingValue(pBleedIntensity);
    this.sOvulationDay = pOvulationDay;
  }

  /**
   * Each flag is true only when its column holds exactly 1, so a stored 2 reads as false.
   */
  public CycleDayData(Cursor pCursor)
  {
    setmDayId(CursorUtil.getInt(pCursor, ID));
    setmCycleId(CursorUtil.getInt(pCursor, CYCLE_ID));
    setDate(CursorUtil.getInt(pCursor, DATE));
    setsSexuallyActiveDay(CursorUtil.getInt(pCursor, SEXUAL_ACTIVITY) == 1);
    setmNotes(CursorUtil.getString(pCursor, NOTE));
    setsPeriodDay(CursorUtil.getInt(pCursor, IS_PERIOD_DAY) == 1);
    setsFertileDay(CursorUtil.getInt(pCursor, IS_FERTILE_DAY) == 1);
    setsPregnancyDay(CursorUtil.getInt(pCursor, IS_PREGNANCY_DAY) == 1);
    // This indexes values() directly, so a stored number outside 0 to 3 throws
    // ArrayIndexOutOfBoundsException instead of falling back to Clear as getBleedOrSpottingValue
    // does.
    setmBleedIntensity(CycleGlobals.BleedIntensity.values()[CursorUtil.getInt(pCursor, BLEED_INTENSITY)]);
    setsOvulationDay(CursorUtil.getInt(pCursor, IS_OVULATION_DAY) == 1);
  }

  /**
   * Takes year, month and day-of-month from positions 0, 1 and 2 of the array that
   * extractDateDetails returns.
   */
  private void setDate(int pDate)
  {
    this.mDate = pDate;
    int[] dateDetails = new CalendarDataUtils().extractDateDetails(mDate);
    this.mCalendarYear = dateDetails[0];
    this.mCalendarMonth = dateDetails[1];
    this.mCalendarDate = dateDetails[2];
  }

  /**
   * Maps 0 to 3 onto Clear, Low, Medium and High in enum order, so it matches the ordinal that
   * getContentValues stores; any other value, for example 7 or -1, becomes Clear.
   */
  private BleedIntensity getBleedOrSpottingValue(int pBleedIntensity)
  {
    BleedIntensity bleedIntensity;
    switch(pBleedIntensity)
    {
      case 0:
      default:
        bleedIntensity = BleedIntensity.Clear;
        break;
      case 1:
        bleedIntensity = BleedIntensity.Low;
        break;
      case 2:
        bleedIntensity = BleedIntensity.Medium;
        break;
      case 3:
        bleedIntensity = BleedIntensity.High;
        break;
    }
    return bleedIntensity;
  }

  public int getmDayId()
  {
    return this.mDayId;
  }

  public int getmCycleId()
  {
    return this.mCycleId;
  }

  public boolean issSexuallyActiveDay()
  {
    return this.sSexuallyActiveDay;
  }

  public String getmNotes()
  {
    return this.mNotes;
  }

  public BleedIntensity getmBleedIntensity()
  {
    return this.mBleedIntensity;
  }

  public boolean issPeriodDay()
  {
    return this.sPeriodDay;
  }

  public boolean issFertileDay()
  {
    return this.sFertileDay;
  }

  public boolean issPregnancyDay()
  {
    return this.sPregnancyDay;
  }

  public int getmCalendarDate()
  {
    return this.mCalendarDate;
  }

  public int getmCalendarMonth()
  {
    return this.mCalendarMonth;
  }

  public int getmCalendarYear()
  {
    return this.mCalendarYear;
  }

  public void setmBleedIntensity(BleedIntensity pBleedIntensity)
  {
    this.mBleedIntensity = pBleedIntensity;
  }

  public void setsPeriodDay(boolean pPeriodDay)
  {
    this.sPeriodDay = pPeriodDay;
  }

  public void setsSexuallyActiveDay(boolean pSexuallyActiveDay)
  {
    this.sSexuallyActiveDay = pSexuallyActiveDay;
  }

  public void setsFertileDay(boolean pFertileDay)
  {
    this.sFertileDay = pFertileDay;
  }

  public void setsPregnancyDay(boolean pPregnancyDay)
  {
    this.sPregnancyDay = pPregnancyDay;
  }

  public boolean issPositivePregnancyDay()
  {
    return sPositivePregnancyDay;
  }

  public void setsPositivePregnancyDay(boolean pPositivePregnancyDay)
  {
    this.sPositivePregnancyDay = pPositivePregnancyDay;
  }

  public boolean issPositiveFertilityDay()
  {
    return sPositiveFertilityDay;
  }

  public void setsPositiveFertilityDay(boolean pPositiveFertilityDay)
  {
    this.sPositiveFertilityDay = pPositiveFertilityDay;
  }

  public boolean issOvulationDay()
  {
    return sOvulationDay;
  }

  public void setsOvulationDay(boolean pOvulationDay)
  {
    this.sOvulationDay = pOvulationDay;
  }

  public int getmDate()
  {
    return mDate;
  }

  /**
   * Changes only mDate; getmCalendarYear, getmCalendarMonth and getmCalendarDate keep the values
   * from the last setDate.
   */
  public void setmDate(int pDate)
  {
    this.mDate = pDate;
  }

  public void setmDayId(int pDayId)
  {
    mDayId = pDayId;
  }

  public void setmCycleId(int pCycleId)
  {
    mCycleId = pCycleId;
  }

  public void setmNotes(String pNotes)
  {
    mNotes = pNotes;
  }

  /**
   * The unique id is the row id, so it is 0 for a day that has not been stored.
   */
  @Override
  public int getUniqueId()
  {
    return getmDayId();
  }

  @Override
  public ContentValues getContentValues()
  {
    ContentValues values = new ContentValues();
    if(mDayId > 0)  values.put(ID, getmDayId());
    values.put(CYCLE_ID, getmCycleId());
    values.put(DATE, getmDate());
    values.put(SEXUAL_ACTIVITY, issSexuallyActiveDay() ? 1 : 0); //convert boolean to integer
    values.put(NOTE, getmNotes());
    values.put(IS_PERIOD_DAY, issPeriodDay() ? 1 : 0);
    values.put(IS_FERTILE_DAY, issFertileDay() ? 1 : 0);
    values.put(IS_PREGNANCY_DAY, issPregnancyDay() ? 1 : 0);
    // The ordinal is stored, so reordering the BleedIntensity constants would change the meaning
    // of rows already saved.
    values.put(BLEED_INTENSITY, getmBleedIntensity().ordinal());
    values.put(IS_OVULATION_DAY, issOvulationDay() ? 1 : 0);
    values.put(DELETE_ROW, getDeleteRow());
    return values;
  }

  @Override
  public int getDeleteRow()
  {
    return 0;
  }
};
