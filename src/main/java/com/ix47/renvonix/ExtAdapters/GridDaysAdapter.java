/*
 * Adapts a list of GridDay items for an AdapterView, binding each day's name, date text and
 * background color into a grid cell. Each bound cell is also recorded in the public DayViews list,
 * so other code can reach the cell views by position. Observer registration does nothing, so this
 * adapter never notifies attached views of data changes.
 */
package com.ix47.renvonix.ExtAdapters;

import android.database.DataSetObserver;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ix47.renvonix.CycleModels.GridDay;
import com.ix47.renvonix.R;

import java.util.ArrayList;

public class GridDaysAdapter implements ListAdapter {

    private AppCompatActivity _Activity;
    private ArrayList<GridDay> gridDays;

    public GridDaysAdapter( AppCompatActivity activity, ArrayList<GridDay> days )
    {
        _Activity = activity;
        gridDays = days;
        // Starts empty; the capacity only presizes the list, and getView fills it.
        DayViews = new ArrayList<>(days.size());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return gridDays.size();
    }

    @Override
    public Object getItem(int position) {
        return gridDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return gridDays.get( position ).getId();
    }

    /**
     * Ids come from GridDay.getId, so each day needs a unique id that stays fixed.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null )
        {
            LayoutInflater inflater = _Activity.getLayoutInflater();
            rowView = inflater.inflate( R.layout.grid_single_month_day_item, parent, false);
        }

        TextView WeekDayName = (TextView) rowView.findViewById(R.id.week_day_name);
        TextView WeekDayText = (TextView) rowView.findViewById(R.id.week_day_text);
        LinearLayout Background = (LinearLayout) rowView.findViewById(R.id.month_day_item_background);

        GridDay d = gridDays.get( position );
        WeekDayName.setText( d.getDayText() );
        WeekDayText.setText( d.getDateText() );

        // With one stored cell, rebinding position 0 appends another entry; otherwise an existing
        // slot at the position is overwritten and a missing one appended, so the list index equals
        // the position only when cells are first bound in order 0, 1, 2.
        if ( DayViews.size() == 1 && position == 0 )
            DayViews.add( rowView );

        else if ( DayViews.size() > position )
            DayViews.set(position, rowView);
        else
            DayViews.add( rowView );

        Background.setBackgroundColor(d.getBackgroundColor());

        return rowView;
    }

    public ArrayList<View> DayViews;

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when there are no days.
        return false;
    }
}
