/*
 * Shows the user's historical actual cycles in a list. onCreate binds a HistoryListAdapter to
 * mCycles and starts HistoryBackground. That task calls getCyclesWithLimit on a worker thread with
 * the user ID, the current compressed date and the historical time-frame setting. onPostExecute
 * then appends the result to mCycles, tells the adapter to refresh and hides the loading overlay.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ix47.renvonix.CalendarModels.CalendarGlobals;
import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleGlobals;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.ExtAdapters.HistoryListAdapter;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;

import java.util.ArrayList;

public class HistoryActivity extends ActionBarActivity {
    private TextView mProgressText;
    private RelativeLayout mLoadingScreenContainer;
    private Queries mQueries;
    /**
     * Shared with the adapter and only ever appended to, once for each run of onCreate.
     */
    private ArrayList<CycleData> mCycles = new ArrayList<>();
    private Activity mActivity;
    private HistoryListAdapter mHistoryListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_history);

        //Add back button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Assign unique Queries object
        mQueries = new Queries(this);

        mProgressText = (TextView) findViewById(R.id.history_progresstext);
        mLoadingScreenContainer = (RelativeLayout) findViewById(R.id.history_loadingscreen);

        ListView historyListView = (ListView) findViewById(R.id.history_list);
        // The adapter is given mCycles itself. The background task's result is added to that same
        // list on the main thread, and the adapter sees the new rows once notifyDataSetChanged is
        // called.
        mHistoryListAdapter = new HistoryListAdapter(this, mCycles);
        historyListView.setAdapter(mHistoryListAdapter);

        // Started after the adapter is attached, so the list view already exists when rows arrive.
        new HistoryBackground().execute();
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

    private class HistoryBackground extends AsyncTask<Void, Void, ArrayList<CycleData>> {
        @Override
        protected ArrayList<CycleData> doInBackground(Void... params) {
            // Starts as an empty list, so a query that throws returns no rows instead of a null
            // result.
            ArrayList<CycleData> cycles = new ArrayList<>();
            try {
                // Only queries on the background thread. The adapter's list is changed in
                // onPostExecute, together with its notification.
                cycles = mQueries.getCyclesWithLimit(
                        UserData.mCurrentUser.getmAppUserId(),
                CalendarGlobals.mCurrentCompressedDate,
                UserData.mCurrentUserSettings.getmHistoricalTimeFrame(),
                CycleGlobals.CycleDataType.Actual);
            }
            catch (Exception e)
            {
                e.printStackTrace();;
            }

            return cycles;
        }

        @Override
        protected void onPostExecute(ArrayList<CycleData> result)
        {
            super.onPostExecute(result);
            mCycles.addAll(result);
            mHistoryListAdapter.notifyDataSetChanged();
            // showLoadingScreen is not called in this activity, so this only removes the overlay
            // as the layout first shows it.
            hideLoadingScreen();
        }
    }
}
