/*
 * Text view whose text is painted with a vertical two-colour gradient, taking its colours from the
 * startColor and endColor attributes when inflated from XML. The shader is rebuilt on every draw
 * from the current height, so after a resize the gradient still spans the whole view.
 */
package com.dordavik.gynbus.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dordavik.gynbus.R;

public class GradientTextView extends TextView
{
    private int startColor;
    private int endColor;

    public GradientTextView(Context context) {
        super(context);
        startColor = 0xFFACACAC;
        endColor = 0xFFFFFFFF;
    }

    public GradientTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.GradientTextView, 0, 0);

        // The colours default to gray and white when unset, as in code-built views.
        startColor =  a.getColor(R.styleable.GradientTextView_startColor,  0xFFACACAC);
        endColor =  a.getColor(R.styleable.GradientTextView_endColor,  0xFFFFFFFF);
        // The TypedArray is recycled once both colours are read, as its API requires.
        a.recycle();
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.GradientTextView, 0, 0);

        startColor =  a.getColor(R.styleable.GradientTextView_startColor,  0xFFACACAC);
        endColor =  a.getColor(R.styleable.GradientTextView_endColor,  0xFFFFFFFF);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Any shadow layer on the paint is removed, so only the gradient text is drawn.
        getPaint().clearShadowLayer();
        // The gradient runs from endColor at the bottom edge to startColor at the top, and CLAMP
        // keeps the edge colours beyond those ends.
        Shader shader = new LinearGradient(0f,getHeight(), 0f, 0f,endColor,startColor,  Shader.TileMode.CLAMP);
        getPaint().setShader(shader);
        super.onDraw(canvas);
    }
}
