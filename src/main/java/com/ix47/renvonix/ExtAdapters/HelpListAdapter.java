/*
 * Shows each tutorial's title in a list row, inflating the row layout only when the list offers no
 * view to recycle.
 */
package com.ix47.renvonix.ExtAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ix47.renvonix.HelpModels.Tutorial;
import com.ix47.renvonix.R;

import java.util.ArrayList;

public class HelpListAdapter extends ArrayAdapter<Tutorial>
{
    private Activity mActivity;
    private ArrayList<Tutorial> mTutorials;

    public HelpListAdapter( Activity activity, ArrayList<Tutorial> tutorials )
    {
        super( activity, 0, tutorials );
        // The same list backs the ArrayAdapter superclass, so getCount and getView read one
        // collection.
        mTutorials = tutorials;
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
            rowView = inflater.inflate( R.layout.list_help_item, parent, false );
        }

        ( ( TextView ) rowView.findViewById( R.id.helpitem_text ) ).setText( mTutorials.get( position ).getmTitle() );

        return rowView;
    }
}
