/*
 * Relative layout that is always square, with its height set to its measured width.
 */
package com.dordavik.gynbus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DynamicGridConteiner extends RelativeLayout{

    private String TAG = "DynamicGridConteiner";

    public DynamicGridConteiner(Context context) {
        super(context, null, 0);
    }

    public DynamicGridConteiner(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    public DynamicGridConteiner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both axes, so children are also measured against a square
        // box.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

}
