/*
 * A FrameLayout subclass that adds no behaviour of its own.
 */
package com.dordavik.gynbus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UPullToRefreshScrollView extends FrameLayout {

    /**
     * This is the only constructor, the one XML inflation calls, so code creating it must pass an
     * attribute set or null.
     */
    public UPullToRefreshScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
