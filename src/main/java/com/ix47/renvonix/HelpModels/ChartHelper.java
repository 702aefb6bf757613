/*
 * Builds the per-day chart series of test values for one cycle. The shared instance must be given
 * setUserId, setQueriesObject and setCycleDatabase before getChartData is called, because it reads
 * the cycle and its tests through those objects. getChartData narrows the date range to the first
 * and last test and builds labels through getDateLabels. It then walks the range day by day,
 * taking each day's highest test from findHighestTestByDate.
 */
package com.ix47.renvonix.HelpModels;

import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.CycleModels.Test;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.Utilities.Convert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChartHelper {


    private int userId;

    private Queries mQueries;
    private CycleDatabase mCycleDatabase;

    // If true, then the graph will show only the date period between the first and last tests in cycle
    private boolean showOnlyTestRange = true;

    private ChartHelper() {
    }

    private static ChartHelper instance;

    /**
     * The instance is created on first call. Everything set on it is shared by every later caller.
     */
    public static ChartHelper Instance() {
        if (instance == null) {
            instance = new ChartHelper();
        }
        return instance;
    }


    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setQueriesObject(Queries queriesObject) {
        this.mQueries = queriesObject;
    }

    public void setCycleDatabase(CycleDatabase cycleDatabase) {
        this.mCycleDatabase = cycleDatabase;
    }

    public ChartData getChartData(int pTestType) {

        // -1 stands for the user's current cycle, which the two-argument overload looks up.
        return getChartData(-1, pTestType);
    }

    public ChartData getChartData(int pCycleId, int pTestType) {

        ChartData chartData = new ChartData();

        if (pCycleId == -1)
            pCycleId = getCurrentCycleId();


        CycleData cycleData = mCycleDatabase.getCycleDataById(pCycleId);

        Date startDate = Convert.getDateFromInt(cycleData.getmStartDate());
        Date endDate = Convert.getDateFromInt(cycleData.getmEndDate());

        // The tests are expected in ascending date order. The first and last tests set the chart
        // range, and findHighestTestByDate stops scanning once it passes the day it is looking
        // for.
        ArrayList<Test> tests = mQueries.getTestsForCycle(pCycleId, pTestType);

        // When tests exist, the range shrinks from the whole cycle to the days between the first
        // and last test. For example, a cycle from the 1st to the 28th with tests on the 10th and
        // 14th charts 5 days.
        if (showOnlyTestRange && tests.size() > 0) {
            CycleDayData firstDay = mCycleDatabase.getCycleDayObject((int) tests.get(0).getDayId());
            CycleDayData lastDay = mCycleDatabase.getCycleDayObject((int) tests.get(tests.size() - 1).getDayId());

            startDate = Convert.getDateFromInt(firstDay.getmDate());
            endDate = Convert.getDateFromInt(lastDay.getmDate());
        }

        // Inclusive count: start on the 3rd and end on the 7th gives a diff of 4, so 5 days. A
        // same-day range, a single tested day, gives 1 day.
        int cycleDuration = Convert.getDiffInDays(startDate, endDate);
        // We add 1 day to include the last date
        if (cycleDuration >= 0) cycleDuration++;
        // If the end date comes before the start date, the negative count is stored as it is, and
        // the day loop below runs zero times.
        chartData.PeriodDuration = cycleDuration;
        // The labels cover the same range with the same inclusive count, so there is one label per
        // data point.
        chartData.xAxisLabels = getDateLabels(startDate, endDate);

        Locale currentLocale = Locale.getDefault();
        // When the default locale's country equals China's, both range ends use a localised
        // month-and-day pattern. Otherwise the two-argument Convert call formats them with dd-MMM.
        if (currentLocale.getCountry().compareTo(Locale.CHINA.getCountry()) == 0) {
            String pattern = "MMMdd日";
            chartData.PeriodRange = String.format("%s - %s", Convert.formatDateToString(startDate, pattern, currentLocale), Convert.formatDateToString(endDate, pattern, currentLocale));
        } else
            chartData.PeriodRange = String.format("%s - %s", Convert.formatDateToString(startDate, "dd-MMM"), Convert.formatDateToString(endDate, "dd-MMM"));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        List<ChartDataItem> chartDataList = new ArrayList<>();


        // Without tests, Data stays empty, which ChartData.isEmpty reports, even though the
        // duration, labels and range text are filled in.
        if (tests.size() > 0) {
            // Create the data objects
            for (int i = 0; i < cycleDuration; i++) {
                // Each day adds exactly one item with index i. Days with no test get 0, so the
                // indices stay contiguous from 0.
                Test foundTest = findHighestTestByDate(tests, calendar.getTime());
                if (foundTest != null) {

                    float value = (float) foundTest.getValue();

                    chartDataList.add(new ChartDataItem(i, value));

                    // The comparison is strict and starts from 0, so the earliest day with the
                    // peak value wins a tie. If no value is above 0, HighestValueDate keeps the
                    // time at which the ChartData was created.
                    if (value > chartData.HighestValue) {
                        chartData.HighestValue = value;
                        chartData.HighestValueDate = calendar.getTime();
                    }
                } else {
                    chartDataList.add(new ChartDataItem(i, 0));
                }

                calendar.add(Calendar.DATE, 1);
            }
        }

        chartData.Data = chartDataList;

        return chartData;
    }

    /**
     * Returns the highest-valued test on the given day, or null if there is none. A tie keeps the
     * first test met; for example, values 3, 7, 7 on that day return the first 7. Days are matched
     * by comparing Convert.getIntFromDate with getTestDateInt.
     */
    private Test findHighestTestByDate(ArrayList<Test> pTests, Date pDate) {
        Test returnTest = null;
        double highestFoundVal = 0;
        int testDateInt = Convert.getIntFromDate(pDate);

        for (Test currTest : pTests) {
            // Search for the correct day
            if (currTest.getTestDateInt() == testDateInt) {
                // Must be first found test
                if (returnTest == null) {
                    returnTest = currTest;
                    highestFoundVal = currTest.getValue();
                }
                // Check to see has higher value
                else if (currTest.getValue() > highestFoundVal) {
                    returnTest = currTest;
                    highestFoundVal = currTest.getValue();
                }
            }
            // the tests are ordered, if the current date is after the target date, then already dont bother anymore because tests already passed the searched
            // date
            else if (currTest.getTestDateInt() > testDateInt)
                break;
        }

        return returnTest;
    }

    private int getCurrentCycleId() {
        return mCycleDatabase.getCurrentCycleId(userId);
    }

    /**
     * Builds one label per day from the start date to the end date inclusive, using the same count
     * rule as getChartData.
     */
    private List<String> getDateLabels(Date pStartDate, Date pEndDate) {

        List<String> dayLabels = new ArrayList<>();

        Locale currentLocale = Locale.getDefault();
        int cycleDuration = Convert.getDiffInDays(pStartDate, pEndDate);
        // We add 1 day to include the last date
        if (cycleDuration >= 0) cycleDuration++;
        // Create the array of labels
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pStartDate);

        for (int i = 0; i < cycleDuration; i++) {
            String dateDetails;

            // Labels follow the same locale rule as PeriodRange, so the axis and the range text
            // match.
            if (currentLocale.getCountry().compareTo(Locale.CHINA.getCountry()) == 0) {
                String pattern = "MMMdd日";
                dateDetails = String.format("%s", Convert.formatDateToString(calendar.getTime(), pattern, currentLocale));
            } else {
                // Other locales use the UK locale, so month abbreviations come out in English
                // whatever the device language is.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MMM", Locale.UK); // day of month and abbreviated month
                dateDetails = simpleDateformat.format(calendar.getTime());
            }

            dayLabels.add(dateDetails);
            calendar.add(Calendar.DATE, 1);
        }

        return dayLabels;
    }
}
