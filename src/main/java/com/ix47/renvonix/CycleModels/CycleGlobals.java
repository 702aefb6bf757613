/*
 * Shared cycle enums, plus static forecast parameters that CycleForecastUtils sets before it marks
 * forecast days.
 */
package com.ix47.renvonix.CycleModels;

import java.util.ArrayList;

public class CycleGlobals
{
  public enum CycleDataType
  {
    Actual,
    Predicted,
    All
  }

  public enum CycleType
  {
    Nothing,
    Shortest,
    Normal,
    Longest,
    Filler
  }

  /**
   * The ordinals are stored in the database, so this order must match what is stored.
   */
  public enum BleedIntensity
  {
    Clear,
    Low,
    Medium,
    High
  }

  public enum TestResult
  {
    Negative,
    Positive,
    NotTaken
  }

  public static int mForecastedPeriodDays;
  public static ArrayList<Integer> mForecastedFertilityDays = new ArrayList<>();
  public static int mForecastedPregnancyDays;
  public static int mForecastedCycleLength;
}
