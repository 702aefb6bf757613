/*
 * A ListView that, once setExpanded(true) is called, measures itself tall enough to hold every
 * row, so it can be placed inside a scrolling parent without scrolling itself. The flag is checked
 * on every measure pass; while it is false the list measures normally.
 */
package com.ix47.renvonix.ExtViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollableListView extends ListView {
    boolean expanded = false;

    public NonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                                                         MeasureSpec.AT_MOST);
            // The list is measured against the largest height allowed. The measured height is then
            // stored in the layout params, so the parent treats the full content height as the
            // requested height.
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
