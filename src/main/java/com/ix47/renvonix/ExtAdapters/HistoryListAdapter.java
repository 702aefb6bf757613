/*
 * Renders one past cycle per row: the date range from its first to its last day, the ovulation day
 * number, the cycle length and a small graph of its days. Each bind queries CycleDatabase for the
 * cycle's days and Queries for the days with a positive fertility test, then passes the days to a
 * LinearDaysGridAdapter inside an expanded NonScrollableGridView. Row data is reloaded on every
 * bind rather than cached.
 */
package com.ix47.renvonix.ExtAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ix47.renvonix.CalendarModels.CalendarDataUtils;
import com.ix47.renvonix.CycleModels.CycleData;
import com.ix47.renvonix.CycleModels.CycleDayData;
import com.ix47.renvonix.Database.Queries;
import com.ix47.renvonix.DatabaseOperations.CycleDatabase;
import com.ix47.renvonix.ExtViews.NonScrollableGridView;
import com.ix47.renvonix.R;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryListAdapter extends ArrayAdapter<CycleData>
{
    private Activity mActivity;
    private ArrayList<CycleData> mCycles;

    public HistoryListAdapter( Activity activity, ArrayList<CycleData> cycles )
    {
        super( activity, 0, cycles );
        mCycles = cycles;
        mActivity = activity;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View rowView = convertView;

        // Re-use components/widgets.
        if ( rowView == null )
        {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            rowView = inflater.inflate( R.layout.list_cycle_item, null );
        }

        CycleData cycleData = mCycles.get( position );
        CycleDatabase db = new CycleDatabase(mActivity);
        ArrayList<CycleDayData> cycleDayData = db.getCycleDayObjects( cycleData.getmCycleId() );

        TextView duration = ( ( TextView ) rowView.findViewById( R.id.cycle_durationdates ) );
        TextView ovulationDay = ( ( TextView ) rowView.findViewById( R.id.cycle_item_ovulationday ) );
        TextView cycleLength  = ( ( TextView ) rowView.findViewById( R.id.cycle_item_cyclelength ) );
        // Day ids of the positive fertility tests in this cycle; only the first entry is used
        // below.
        ArrayList<Integer> fertilityTestDayIds = new Queries(mActivity).getPositiveFertilityTestDayIdsForCycle(cycleData.getmCycleId());
        // 1. Display cycle duration.
        int startDate = cycleDayData.get( 0 ).getmDate();
        // The day list must be non-empty, or get(0) throws; the range uses the first and last
        // entries in list order.
        int endDate = cycleDayData.get( cycleDayData.size() - 1 ).getmDate();

        CalendarDataUtils utils = new CalendarDataUtils();
        String dateDuration = utils.getDuration( startDate, endDate, getContext() );
        duration.setText( dateDuration );

        // 2. Ovulation day is the day of the first positive fertility test in the cycle.
        int ovulationDayNumber = 0;
        // Finds the 1-based place of the first positive-test day in the cycle; e.g. day ids 10,
        // 11, 12 with first positive id 12 give 3. With no positive test or no match the number
        // stays 0. The Integer from the list is unboxed, so ids compare by value.
        if (fertilityTestDayIds.size() > 0) {
            for (int i = 0; i < cycleDayData.size(); i++) {
                if (cycleDayData.get(i).getmDayId() == fertilityTestDayIds.get(0))
                    ovulationDayNumber = i + 1;
            }
        }
        ovulationDay.setText( String.format( Locale.getDefault(), mActivity.getString( R.string.ovulation_day_number), ovulationDayNumber ) );

        // 3. Display cycle length.
        cycleLength.setText( String.format( Locale.getDefault(), mActivity.getString( R.string.number_day_cycle), cycleData.getmCL() ) );

        // 4. Display cycle graph.
        NonScrollableGridView cycleGraphDays = (NonScrollableGridView) rowView.findViewById( R.id.cycledays_cyclegraph );
        // A new graph adapter is built on every bind, so a recycled row never keeps another
        // cycle's days.
        LinearDaysGridAdapter graphAdapter = new LinearDaysGridAdapter( mActivity, cycleDayData );
        cycleGraphDays.setExpanded( true );
        cycleGraphDays.setAdapter( graphAdapter );


        return rowView;
    }

    /**
     * Returns the 1-based position of the first day flagged as the ovulation day, or -1 when none
     * is.
     */
    private int getDayOfOvulation( ArrayList<CycleDayData> cycleDays )
    {
        for ( int i = 0; i < cycleDays.size(); i++ )
            if ( cycleDays.get( i ).issOvulationDay() )
                return i + 1;

        return -1;
    }
}
