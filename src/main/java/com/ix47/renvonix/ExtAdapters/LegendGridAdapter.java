/*
 * Supplies grid cells for a legend of LegendItems, either drawing them itself or handing each cell
 * to an ILegendGridViewRenderer. The first constructor sets a name, a renderer and the display
 * type; the second always draws internally and uses its flag to choose which of two icon slots
 * receives the item's icon. With the second constructor the name and renderer stay null.
 */
package com.ix47.renvonix.ExtAdapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ix47.renvonix.HelpModels.LegendItem;
import com.ix47.renvonix.R;

import java.util.ArrayList;

public class LegendGridAdapter extends ArrayAdapter<LegendItem> {

    public enum ItemDisplayType
    {
        External,
        Internal
    }

    /**
     * Puts the icon in the second slot instead of the first in internally drawn cells.
     */
    private boolean sSexualActivity;
    private String mName;
    private ILegendGridViewRenderer mLegendGridViewRenderer;
    private ItemDisplayType mItemDisplayType = ItemDisplayType.Internal;

    public LegendGridAdapter(Activity activity, ILegendGridViewRenderer legendGridViewRenderer, String name, ArrayList<LegendItem> items, ItemDisplayType itemDisplayType )
    {
        super( activity, 0, items );
        mName = name;
        mLegendGridViewRenderer = legendGridViewRenderer;
        mItemDisplayType = itemDisplayType;
        sSexualActivity = false;
    }

    public LegendGridAdapter(Activity activity, ArrayList<LegendItem> items, boolean sSexualActivity )
    {
        super( activity, 0, items );
        mItemDisplayType = ItemDisplayType.Internal;
        this.sSexualActivity = sSexualActivity;
    }

    public String getName()
    {
        return mName;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View rowView = convertView;

        // A null display type makes this switch throw, and External needs a non-null renderer.
        switch ( mItemDisplayType )
        {
            case Internal:
                rowView = getInternalGetView( position, convertView, parent );
                break;
            case External:
                rowView = mLegendGridViewRenderer.onLegendGetView( this, position, convertView, parent );
                break;
        }

        return rowView;
    }

    private View getInternalGetView( int position, View convertView, ViewGroup parent )
    {
        View rowView = convertView;

        // Re-use components/widgets.
        if (rowView == null)
        {
            // Both constructors take an Activity as the context, so this cast holds.
            LayoutInflater inflater = ( ( Activity ) getContext() ).getLayoutInflater();
            rowView = inflater.inflate(R.layout.grid_legend_item, parent, false);
        }

        LinearLayout background = ( LinearLayout ) rowView.findViewById( R.id.legend_item_background );
        ImageView iconView1 = ( ImageView ) rowView.findViewById( R.id.legend_item_iconone );
        ImageView iconView2 = ( ImageView ) rowView.findViewById( R.id.legend_item_icontwo );

        LegendItem item = getItem( position );
        // The color and icon fields are resource ids resolved against the context.
        background.setBackgroundColor( ContextCompat.getColor( getContext(), item.getmColorResource() ) );
        // A reused cell keeps no icon of the item it showed before.
        iconView1.setImageDrawable( null );
        iconView2.setImageDrawable( null );

        // -1 marks an item with no icon, which leaves both slots empty.
        if ( item.getmIconResource() != -1 )
        {
            if ( sSexualActivity )
                iconView2.setImageResource( item.getmIconResource() );
            else
                iconView1.setImageResource( item.getmIconResource() );
        }

        return rowView;
    }

    /**
     * Lets the owner draw cells itself; the adapter is passed in so the renderer can read getItem
     * and getName.
     */
    public interface ILegendGridViewRenderer
    {
        View onLegendGetView( LegendGridAdapter legendGridAdapter, int position, View convertView, ViewGroup parent );
    }
}
