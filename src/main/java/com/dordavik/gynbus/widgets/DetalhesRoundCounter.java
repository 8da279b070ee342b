/*
 * Draws a ring in one colour with an arc in a second colour over it, starting at the top and
 * running clockwise. The arc covers the share of 300 seconds set through setElapsed. Thickness and
 * inset are in dp, converted with the display density that getThickness and getPadding cache on
 * first use. Paints and bounds are rebuilt on each draw.
 */
package com.dordavik.gynbus.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dordavik.gynbus.R;

public class DetalhesRoundCounter extends ImageView
{
    private RectF rect;

    private int padding = 10;
    private float thickness = 6f;
    private int degrees = 0;
    private float density = 0;

    private float getThickness() {
        if(density == 0){ density = getResources().getDisplayMetrics().density;}
        return density * thickness;
    }

    public DetalhesRoundCounter(Context context)
    {
        super(context, null, 0);
    }

    public DetalhesRoundCounter(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }
    public DetalhesRoundCounter(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /** draw sections **/
    private Paint getPaint(int color)
    {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getThickness());

        return paint;
    }

    private int getPadding()
    {
        if(density == 0){ density = getResources().getDisplayMetrics().density;}
        return Math.round(padding * density);
    }

    /**
     * The bounds are a square built from the width alone and inset by the padding on every side.
     */
    private RectF getRect(Canvas canvas)
    {
        int size = getWidth();

        rect = new RectF(getPadding(), getPadding(), size - getPadding(), size - getPadding());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawArc(getRect(canvas), 0, 360, false, getPaint(R.color.textColorYellowEnd));
        // -90 degrees is the top of the circle, and a positive sweep runs clockwise.
        canvas.drawArc(getRect(canvas), -90, degrees, false, getPaint(R.color.listDivider));
    }

    /**
     * Values outside 0 to 300 are ignored and keep the last arc. The sweep rounds up: 75 s gives
     * exactly 90 degrees, while 1 s gives 1.2, which becomes 2.
     */
    public void setElapsed(int sec)
    {
        if(sec >= 0 && sec <= 300)
        {
            degrees = (int) Math.ceil(sec * 360 / 300.0);
            invalidate();
        }
    }
}
