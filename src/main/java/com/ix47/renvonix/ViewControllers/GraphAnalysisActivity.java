/*
 * Shows a fertility line chart for one cycle at a time and lets the user step between cycles.
 * onCreate loads the user's historical actual cycles and the current cycle ID, selects the current
 * cycle and starts a background load. previousButton and nextButton move _SelectedCycleId by at
 * most one, between the oldest listed ID and the current ID, and start another load. Each
 * GraphLoadAsync asks the shared ChartHelper for ChartData on a worker thread. Then, on the main
 * thread, showChart draws the line and sizes both y axes, showStats fills the period labels, and
 * the loading overlay is hidden.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleGlobals;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.ExtAdapters.HistoryListAdapter;
import com.ix47.renvonix.HelpModels.ChartData;
import com.ix47.renvonix.HelpModels.ChartDataItem;
import com.ix47.renvonix.HelpModels.ChartHelper;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;
import com.ix47.renvonix.Utilities.Convert;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GraphAnalysisActivity extends ActionBarActivity {
    private LineChart mFertilityChart;
    private TextView mProgressText;
    private RelativeLayout mLoadingScreenContainer;
    private Queries mQueries;
    private ArrayList<CycleData> mCycles = new ArrayList<>();
    private Activity mActivity;
    private CycleDatabase mCycleDatabase;
    private HistoryListAdapter mHistoryListAdapter;
    /**
     * Loaded once in onCreate and never refreshed. previousButton treats its last element as the
     * oldest cycle, so the step-back limit stays fixed for the life of the activity.
     */
    private ArrayList<CycleData> _HistoricalCycles;
    /**
     * Upper limit for nextButton, read from CycleDatabase in onCreate.
     */
    private int _CurrentCycleId;
    /**
     * Cycle whose chart GraphLoadAsync loads. It starts equal to _CurrentCycleId, and each button
     * tap moves it by at most one.
     */
    private int _SelectedCycleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_graphanalysis);

        mActivity = this;

        mFertilityChart = (LineChart) findViewById(R.id.fertility_chart);
        mProgressText = (TextView) findViewById(R.id.history_progresstext);
        mLoadingScreenContainer = (RelativeLayout) findViewById(R.id.history_loadingscreen);

        // The overlay is shown only here. Loads started by the buttons redraw over the existing
        // chart, though onPostExecute still hides the overlay each time.
        showLoadingScreen(getString(R.string.graph_loading));

        mQueries = new Queries(this);
        mCycleDatabase = new CycleDatabase(this);

        // Both lookups run here on the main thread before the first GraphLoadAsync starts, because
        // the task charts _SelectedCycleId, which is taken from _CurrentCycleId.
        _HistoricalCycles = mQueries.getCyclesWithLimit(
                UserData.mCurrentUser.getmAppUserId(),
                CalendarGlobals.mCurrentCompressedDate,
                UserData.mCurrentUserSettings.getmHistoricalTimeFrame(),
                CycleGlobals.CycleDataType.Actual);

        //Get current cycle ID
        _CurrentCycleId = mCycleDatabase.getCurrentCycleId(
                UserData.mCurrentUser.getmAppUserId());

        _SelectedCycleId = _CurrentCycleId;

        //Populate list data in background
        new GraphLoadAsync().execute();

        //Add back button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Takes the last list element as the oldest cycle; with an empty history list the selection
     * itself is the oldest. The selection moves down only while it is above both 0 and that oldest
     * ID. A new load runs even when the ID did not change.
     */
    public void previousButton(View view)
    {
        //Get NEXT oldest cycle ID
        //get CycleID for last cycle of current list
        int oldestCycleId = _HistoricalCycles.isEmpty() ? _SelectedCycleId : _HistoricalCycles
                .get(_HistoricalCycles.size() - 1)
                .getmCycleId();

        //Check if current ID is highest of the list (i.e. oldest on list)
        if(_SelectedCycleId > 0) {
            //Move back one cycle if not last on list
            if(_SelectedCycleId > oldestCycleId) {
                // Example: with selected 12 and oldest listed 9 the selection becomes 11. At 9 it
                // stays 9, and the same cycle is reloaded.
                --_SelectedCycleId;
            }
        }

        //Populate list data in background
        new GraphLoadAsync().execute();
    }

    /**
     * Steps toward newer cycles one ID at a time, capped at _CurrentCycleId. For example, with
     * current 20, selected 19 becomes 20; a second tap leaves it at 20 but still reloads the
     * chart.
     */
    public void nextButton(View view)
    {
        //Check if current ID is less than highest value
        if(_SelectedCycleId < _CurrentCycleId)
        {
            //Increment CycleID by 1
            ++_SelectedCycleId;
        }

        //Populate list data in background
        new GraphLoadAsync().execute();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    public void showLoadingScreen(String message)
    {
        mLoadingScreenContainer.setVisibility(View.VISIBLE);
        mProgressText.setText(message);
    }

    public void hideLoadingScreen()
    {
        mLoadingScreenContainer.setVisibility(View.GONE);
    }

    /**
     * Fetches ChartData off the main thread and renders it on the main thread. A new instance is
     * created for every load because an AsyncTask can run only once.
     */
    private class GraphLoadAsync extends AsyncTask<Void, Void, ChartData> {
        @Override
        protected ChartData doInBackground(Void... params) {
            ChartData chartData = null;
            try {
                // ChartHelper is a shared singleton, so its database and queries objects are set
                // on every load before getChartData reads them. The second argument is always 1
                // here.
                ChartHelper.Instance().setCycleDatabase(mCycleDatabase);
                ChartHelper.Instance().setQueriesObject(mQueries);
                chartData = ChartHelper.Instance().getChartData(_SelectedCycleId, 1);
            }
            catch (Exception e)
            {
                // Any failure leaves chartData null. showChart ignores null, so the previous chart
                // stays on screen.
                e.printStackTrace();
            }

            return chartData;
        }

        @Override
        protected void onPostExecute(ChartData chartData)
        {
            super.onPostExecute(chartData);

            showChart(chartData);

            // Runs after showChart whether or not data arrived, so a failed load still removes the
            // overlay.
            hideLoadingScreen();
        }
    }

    /**
     * Called only at the end of showChart. A null argument leaves the three labels unchanged.
     */
    private void showStats(ChartData chartData)
    {
        if(chartData != null) {
            TextView periodRange = (TextView) findViewById(R.id.period_range);
            TextView periodLength = (TextView) findViewById(R.id.period_range_length);
            TextView peakDate = (TextView) findViewById(R.id.period_peak_date);

            periodRange.setText(chartData.PeriodRange);
            periodLength.setText(String.format(getString(R.string.graph_period_x_days), chartData.PeriodDuration));

            Locale locale = Locale.getDefault();
            // Compares only the country part of the default locale with China's. China gets a
            // month-day pattern formatted with that locale; every other country gets the day-month
            // pattern through the two-argument overload.
            if(locale.getCountry().compareTo(Locale.CHINA.getCountry()) == 0)
            {
                peakDate.setText(Convert.formatDateToString(chartData.HighestValueDate, "MMMdd日", locale));

            }
            else {
                peakDate.setText(Convert.formatDateToString(chartData.HighestValueDate, "dd-MMM"));
            }
        }


    }

    /**
     * Builds one filled line data set from chartData.Data. Each item's Value is the y value and
     * its Index is the x position among xAxisLabels.
     */
    private void showChart(ChartData chartData)
    {
        if(chartData == null) return;

        List<Entry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();

        // An empty ChartData still builds a chart, with no entries and no labels.
        if(!chartData.isEmpty()) {

            labels = chartData.xAxisLabels;

            for (ChartDataItem chartDataItem : chartData.Data) {
                entries.add(new Entry(chartDataItem.Value, chartDataItem.Index));
            }
        }

        float highFertility =  25;

        if(chartData.Data != null && chartData.Data.size() > 0) {
            highFertility = getHighestValue(chartData.Data);
        }

        // A peak above 30 adds 20 of headroom, so a peak of 45 gives an axis top of 65. Anything
        // up to 30, including the default 25 when there is no data, gives a fixed top of 40.
        float maxYAxis = highFertility > 30 ? highFertility + 20 : 40;

        int fertilityColor = ContextCompat.getColor(this, R.color.fertility_color);

        LineDataSet lineDataSet = new LineDataSet(entries, getString(R.string.Fertility));
        lineDataSet.setColor(fertilityColor);          //set the color of the line
        lineDataSet.setCircleColor(fertilityColor);    // set the color of the circle dots
        lineDataSet.setCircleRadius(5);                 //set the size of the dots
        lineDataSet.setLineWidth(5f);                   //width of line
        lineDataSet.setFillColor(fertilityColor);      // the fill color under the line
        lineDataSet.setDrawFilled(true);


        LineData lineData = new LineData(labels, lineDataSet);
        mFertilityChart.setDescription(getString(R.string.peak_fertility));
        mFertilityChart.setNoDataTextDescription(getString(R.string.no_test_results_display));
        mFertilityChart.setTouchEnabled(true);
        mFertilityChart.setDragEnabled(true);
        mFertilityChart.setAutoScaleMinMaxEnabled(true);
        mFertilityChart.setPinchZoom(true);

        YAxis leftAxis = mFertilityChart.getAxisLeft();
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisMaxValue(maxYAxis);
        leftAxis.setDrawZeroLine(true);

        // The right axis gets the same 0 to maxYAxis range as the left, so the two scales line up.
        YAxis rightAxis = mFertilityChart.getAxisRight();
        rightAxis.setAxisMinValue(0);
        rightAxis.setAxisMaxValue(maxYAxis);
        rightAxis.setDrawZeroLine(true);


        //get legend object
        Legend legend = mFertilityChart.getLegend();

        //hide
        legend.setEnabled(false);


        mFertilityChart.setData(lineData);

        mFertilityChart.setDrawBorders(true);
        mFertilityChart.setBorderColor(ContextCompat.getColor(this, R.color.light_dark_grey));
        mFertilityChart.setBorderWidth(2.0f);

        mFertilityChart.animateX(2000);

        // Shows at most 15 x positions at once. Because dragging is enabled, the user scrolls to
        // reach the rest.
        mFertilityChart.setVisibleXRangeMaximum(15);

        mFertilityChart.invalidate();

        // Stats are filled only after the chart is set up, and not at all when chartData was null,
        // because of the early return.
        showStats(chartData);
    }

    /**
     * Linear scan with a strict greater-than, starting from 0, so a list whose values are all 0 or
     * negative yields 0. For values 12, 40, 33 it returns 40.
     */
    private float getHighestValue(List<ChartDataItem> data)
    {
        float highestVal = 0;

        for(ChartDataItem chartDataItem : data)
        {
            if(chartDataItem.Value > highestVal)
            {
                highestVal = chartDataItem.Value;
            }
        }

        return highestVal;
    }

    /**
     * Same scan as getHighestValue, but returns the Index of the first item holding the peak, as a
     * float. Ties keep the earlier item, and a list with no positive value yields 0.
     */
    private float getIndexOfHighestValue(List<ChartDataItem> data)
    {
        float highestVal = 0;
        int index = 0;

        for(ChartDataItem chartDataItem : data)
        {
            if(chartDataItem.Value > highestVal)
            {
                highestVal = chartDataItem.Value;
                index = chartDataItem.Index;
            }
        }

        return index;
    }
}
