/*
 * An image view that keeps AppCompatImageView's drawing and layout unchanged, with the three
 * standard view constructors so it can be built in code or inflated from XML.
 */
package com.dordavik.gynbus.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class UProfilePictureView extends AppCompatImageView {
    public UProfilePictureView(Context context) {
        super(context);
    }

    public UProfilePictureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public UProfilePictureView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * This override only forwards to the superclass, so children and bounds are laid out exactly
     * as in AppCompatImageView.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
