/*
 * Asks a user with no cycles to mark the start of their last period in a grid of the previous 40
 * days, or to tick that there were none. getGridDays builds the days and a shade per month; taps
 * highlight one day and record its position in selectedDayIndex. confirmButtonHandler either
 * demands a day, or generates cycles from the chosen date and opens the calendar with the
 * AdjustCalculations extra. With the box ticked, it opens the calendar without generating.
 */
package com.ix47.renvonix.ViewControllers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ix47.renvonix.CycleModels.GridDay;
import com.ix47.renvonix.ExtAdapters.GridDaysAdapter;
import com.ix47.renvonix.R;
import com.ix47.renvonix.Utilities.Convert;
import com.ix47.renvonix.Utilities.CycleGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PickPeriodActivity extends AppCompatActivity
{
    ArrayList<GridDay> gridDays;
    GridDaysAdapter gridDaysAdapter;
    CheckBox noPeriodsCheckBox;

    /**
     * -1 means no day chosen. It is set by a grid tap and reset when the no-periods box is ticked.
     */
    int selectedDayIndex  = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_pick_period);

        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gridDays = getGridDays(gregorianCalendar);
        TextView monthNameTxtView = (TextView) findViewById(R.id.grid_single_month_name);
        GridView gridView = (GridView) findViewById(R.id.grid_single_month);
        noPeriodsCheckBox = (CheckBox)findViewById(R.id.grid_single_month_no_periods);

        // getGridDays leaves this calendar at today, 40 days after its start, so the heading names
        // the current month.
        monthNameTxtView.setText(gregorianCalendar.getDisplayName(GregorianCalendar.MONTH, GregorianCalendar.LONG, Locale.UK));

        gridDaysAdapter = new GridDaysAdapter(PickPeriodActivity.this, gridDays);

        gridView.setAdapter(gridDaysAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectedDayIndex = position;
                // All highlights are cleared before the tapped cell is coloured, so only one day
                // appears selected.
                unSelectGridDays();
                noPeriodsCheckBox.setChecked(false);
                view.findViewById(R.id.month_day_item_background).setBackgroundColor(getResources().getColor(R.color.pink));
            }
        });

        noPeriodsCheckBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ticking clears the highlight and the chosen day, so a day must be picked again
                // after the box is unticked.
                if(noPeriodsCheckBox.isChecked())
                {
                    unSelectGridDays();
                    selectedDayIndex = -1;
                }
            }
        });

        // Moves toward the end of the grid, where the most recent days are.
        gridView.smoothScrollToPosition(40);
    }

    private void unSelectGridDays()
    {
        for(View v : gridDaysAdapter.DayViews)
        {
            v.findViewById(R.id.month_day_item_background).setBackgroundColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * Builds the grid days for the last 40 days, shading each month differently.
     */
    private ArrayList<GridDay> getGridDays(GregorianCalendar gregorianCalendar)
    {
        ArrayList<GridDay> gridDays = new ArrayList<>();

        // One shade per month. With 40 days the window touches two or three months, so alternate
        // reaches at most 2.
        int [] colors = new int[3];
        {
            colors[0] = Color.parseColor("#C0C0C0");
            colors[1] = Color.parseColor("#B8B8B8");
            colors[2] = Color.parseColor("#A0A0A0");
        }

        gregorianCalendar.setTime(new Date());
        gregorianCalendar.add(GregorianCalendar.DATE, -40);

        Calendar c = Calendar.getInstance();

        c.setTime(gregorianCalendar.getTime());
        int previousMonthNum = c.get(Calendar.MONTH) + 1;

        c.setTime(new Date());

        int alternate = 0;

        // If the window starts in the month just before today's by month number, shading starts at
        // index 1. Today being 15 March gives a start of 3 February: February uses colors[1] and
        // March uses colors[2].
        if(((c.get(Calendar.MONTH) + 1) - previousMonthNum) == 1)
            alternate = 1;

        // Now a zero-based month equal to the start month, so the first day does not bump
        // alternate.
        previousMonthNum -= 1; //decrement the month to keep in sync with the month loop below.

        // Covers today minus 40 through yesterday. The first pass only reads the calendar, then
        // advances it one day at the end.
        for(int i=0; i < 40; i++)
        {
            String dayName = gregorianCalendar.getDisplayName(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SHORT, Locale.UK);
            Date date = gregorianCalendar.getTime();
            String dayNum = String.valueOf(gregorianCalendar.get(GregorianCalendar.DATE));

            GridDay gridDay = new GridDay(dayNum, date, dayName);
            gridDay.setId(i);

            if(gregorianCalendar.get(Calendar.MONTH) != previousMonthNum)
            {
                alternate++;
                previousMonthNum = gregorianCalendar.get(Calendar.MONTH);
            }

            gridDay.setBackgroundColor(colors[alternate]);
            gridDays.add(gridDay);
            gregorianCalendar.add(GregorianCalendar.DATE, 1);
        }

        return gridDays;
    }

    public void confirmButtonHandler(View view)
    {
        Intent intent = new Intent(PickPeriodActivity.this, CalendarMonthsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        if(!noPeriodsCheckBox.isChecked())
        {
            if(selectedDayIndex < 0)
            {
                Toast.makeText(this, R.string.please_select_one_of_days, Toast.LENGTH_SHORT).show();
                return;
            }

            // The date goes through an int form into a year, month, day array. One is subtracted
            // from the month because GregorianCalendar months are zero-based.
            int[] chosenBeginningDate =
                    Convert.getIntDateArrayFromInt(Convert.getIntFromDate(gridDays.get(selectedDayIndex).getDate()));

            CycleGenerator gen = new CycleGenerator(PickPeriodActivity.this);
            GregorianCalendar greg = new GregorianCalendar(chosenBeginningDate[0],
                                                            chosenBeginningDate[1] - 1,
                                                            chosenBeginningDate[2]);
            gen.generate(greg);

            // Set only when cycles were just generated from a chosen day.
            intent.putExtra("AdjustCalculations", true);
        }

        startActivity(intent);
        finish();
    }
}
