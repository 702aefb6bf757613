/*
 * Shows cycle statistics from the stored user settings, the shortest and longest recent cycle
 * lengths, and an editable historical time frame. setYourCyclesData reloads
 * UserData.mCurrentUserSettings from the database, then asks Queries for cycle lengths within that
 * time frame and scans them for the minimum and maximum. Saving writes a changed time frame to
 * both the database and the in-memory settings. Clearing history needs a second tap on a
 * confirmation overlay, and after a successful delete an alert ends the app process.
 */
package com.ix47.renvonix.ViewControllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.R;
import com.ix47.renvonix.UserModels.UserData;

import java.util.ArrayList;

public class AboutYourCyclesActivity extends ActionBarActivity
{
    private Activity mActivity;
    private CycleDatabase mCycleDatabase;
    private Button mClearAllButton;
    private ImageButton mYesButton;
    private ImageButton mNoButton;
    private Button mSaveChangesButton;
    private RelativeLayout mAreYouSureLayout;
    private TextView mRegularOvulationDay;
    private TextView mRegularPeriodLength;
    private TextView mRegularCycleLength;
    private TextView mShortestCycleLength;
    private TextView mLongestCycleLength;
    /**
     * Its value is passed to getCycleLengthsFromPreviousCycles to limit which past cycles are
     * counted.
     */
    private EditText mHistoricalTimeFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_aboutyourcycles);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mActivity = this;

        mCycleDatabase = new CycleDatabase(this);
        mClearAllButton = (Button) findViewById(R.id.aboutyourcycles_clearallhistorybutton);
        mYesButton = (ImageButton) findViewById(R.id.aboutyourcycles_yesbutton);
        mNoButton = (ImageButton) findViewById(R.id.aboutyourcycles_nobutton);
        mSaveChangesButton = (Button) findViewById(R.id.aboutyourcycles_savebutton);
        mAreYouSureLayout = (RelativeLayout) findViewById(R.id.aboutyourcycles_areyousurelayout);
        mRegularOvulationDay = (TextView) findViewById(R.id.aboutyourcycles_rod);
        mRegularPeriodLength = (TextView) findViewById(R.id.aboutyourcycles_rpl);
        mRegularCycleLength = (TextView) findViewById(R.id.aboutyourcycles_rcl);
        mShortestCycleLength = (TextView) findViewById(R.id.aboutyourcycles_scl);
        mLongestCycleLength = (TextView) findViewById(R.id.aboutyourcycles_lcl);
        mHistoricalTimeFrame = (EditText) findViewById(R.id.aboutyourhealth_historicaltimeframe);

        // Runs before any listener is attached. It replaces UserData.mCurrentUserSettings with a
        // fresh database copy, which the save handler then compares against.
        setYourCyclesData();

        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteAllData reports success as a boolean. Only on success is the user flagged
                // as having no cycles and the overlay closed; on failure the overlay stays up and
                // a toast is shown.
                if(mCycleDatabase.deleteAllData(UserData.mCurrentUser.getmAppUserId()))
                {
                    UserData.mCurrentUser.setsNoCycles(true);
                    mAreYouSureLayout.setVisibility(View.GONE);
                    showDataDeletedAlert();
                }
                else
                {
                    Toast.makeText(AboutYourCyclesActivity.this, R.string.error_not_delete_all_data, Toast.LENGTH_LONG).show();
                }
            }
        });

        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreYouSureLayout.setVisibility(View.GONE);
            }
        });

        mClearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the confirmation overlay; the delete itself runs from its yes button.
                mAreYouSureLayout.setVisibility(View.VISIBLE);
            }
        });

        mSaveChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newTimeFrame;
                try {
                    newTimeFrame = Integer.parseInt(mHistoricalTimeFrame.getText().toString());
                } catch (NumberFormatException e) {
                    // Empty or non-numeric entry: nothing to save
                    return;
                }
                // Writes only when the value changes: with 6 stored, an entry of 6 does nothing.
                // The shortest and longest values shown are not recomputed after a save.
                if(newTimeFrame != UserData.mCurrentUserSettings.getmHistoricalTimeFrame())
                {
                    // The database is updated first, keyed by the settings row id rather than the
                    // user id, and then the in-memory copy.
                    mCycleDatabase.updateHistoricalTimeFrame(UserData.mCurrentUserSettings.getmUserSettingsId(), newTimeFrame);
                    UserData.mCurrentUserSettings.setmHistoricalTimeFrame(newTimeFrame);
                }
            }
        });
    }

    private void setYourCyclesData()
    {
        Queries query = new Queries(this);
        // Overwrites the shared settings object, so any code that reads UserData later sees this
        // fresh copy.
        UserData.mCurrentUserSettings = query.getUserSettings(UserData.mCurrentUser.getmAppUserId());

        ArrayList<Integer> cycles = query.getCycleLengthsFromPreviousCycles(UserData.mCurrentUser.getmAppUserId(),
                UserData.mCurrentUserSettings.getmHistoricalTimeFrame());

        // The regular ovulation day shows MLOD, and the regular cycle length below shows MCL. The
        // period length uses the average.
        mRegularOvulationDay.setText(Integer.toString(UserData.mCurrentUserSettings.getmMLOD()));
        mRegularPeriodLength.setText(Integer.toString(UserData.mCurrentUserSettings.getmAveragePeriodLength()));
        mRegularCycleLength.setText(Integer.toString(UserData.mCurrentUserSettings.getmMCL()));
        mHistoricalTimeFrame.setText(Integer.toString(UserData.mCurrentUserSettings.getmHistoricalTimeFrame()));

        // With no past cycles, shortest and longest stay empty.
        if (cycles.isEmpty())
            return;

        // Both start at the first element, so a one-cycle list gives the same value for each. For
        // example, [28, 31, 26] ends with 26 as shortest and 31 as longest.
        int shortestCycle = cycles.get(0);
        int longestCycle = cycles.get(0);

        for (Integer cycle : cycles) {
            if (cycle < shortestCycle) {
                shortestCycle = cycle;
            }
            if (cycle > longestCycle) {
                longestCycle = cycle;
            }
        }

        mShortestCycleLength.setText(Integer.toString(shortestCycle));
        mLongestCycleLength.setText(Integer.toString(longestCycle));
    }

    private void showDataDeletedAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.data_deleted);
        builder.setMessage(R.string.all_data_deleted).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish closes this screen and System.exit then ends the whole process,
                        // so the static UserData is dropped as well. The alert is not cancelable,
                        // so OK is the only way out.
                        finish();
                        System.exit(0);
                    }});
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Keeps the soft keyboard hidden each time the screen returns to the foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }



}
