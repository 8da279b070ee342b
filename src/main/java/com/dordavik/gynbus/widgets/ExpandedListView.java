/*
 * List view that sizes itself to show every row at full height instead of scrolling within a fixed
 * height.
 */
package com.dordavik.gynbus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandedListView extends ListView
{
    public ExpandedListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandedListView(Context context)
    {
        super(context);
    }

    public ExpandedListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits the size bits of a measure spec, and AT_MOST lets the list grow to
        // the total height of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Writing the measured height into the layout params keeps later layout passes at full
        // height.
        params.height = getMeasuredHeight();
    }
}
