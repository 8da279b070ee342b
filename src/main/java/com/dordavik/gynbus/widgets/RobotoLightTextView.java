package com.dordavik.gynbus.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in Roboto Light, loaded once from the app's assets and shared by every instance.
 */
public class RobotoLightTextView extends TextView {

    private static Typeface robotoLight;

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (robotoLight == null) {
            robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }
        setTypeface(robotoLight);
    }
}
