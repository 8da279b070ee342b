package com.dordavik.gynbus.util;

import android.app.Activity;

public class ActivityHelper {

    /**
     * True while the activity can still show dialogs and change screens: it exists and is neither
     * finishing nor destroyed.
     */
    public static boolean isRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
