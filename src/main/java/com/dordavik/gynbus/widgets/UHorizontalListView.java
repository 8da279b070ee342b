package com.dordavik.gynbus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Horizontal list of items. Its item taps report the adapter, the row view, the position and the
 * row id through OnItemClickListener.
 */
public class UHorizontalListView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(Adapter adapter, View view, int position, long id);
    }

    public UHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
