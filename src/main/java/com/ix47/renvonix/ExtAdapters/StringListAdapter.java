/*
 * Shows each string of a fixed array as one row, writing it into the list_text view of the
 * list_item layout and reusing a recycled row when the list passes one in.
 */
package com.ix47.renvonix.ExtAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ix47.renvonix.R;

public class StringListAdapter extends ArrayAdapter<String> {

    /**
     * Read directly by getView; the same array is handed to ArrayAdapter, which derives the row
     * count from it.
     */
    private String[] mTexts;
    private Activity mActivity;

    public StringListAdapter(Activity activity, String[] texts) {

        super(activity, 0, texts);
        this.mTexts = texts;
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {

            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item, parent, false);
        }

        // Lookup view for data population
        TextView text = (TextView) convertView.findViewById(R.id.list_text);

        // The position indexes the array directly, which stays in range because the row count
        // comes from this same array.
        text.setText(mTexts[position]);

        return convertView;
    }
}
