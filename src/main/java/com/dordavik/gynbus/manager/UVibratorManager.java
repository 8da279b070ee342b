/*
 * Vibrates the device through a lazily created shared instance, but only while the default shared
 * preference "appVibrationOnClick" is true, which is also its value when unset. Every static
 * vibrate overload funnels into the duration call or the pattern call, and any exception from the
 * Vibrator is caught and printed.
 */
package com.dordavik.gynbus.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class UVibratorManager {

    Boolean activeVibration = false;
    private Vibrator vibrator;

    private static UVibratorManager instance;
    /**
     * Default duration in milliseconds used by vibrate(Context).
     */
    public static final int SHORT_VIBRATION = 25;

    public UVibratorManager(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }


    public Vibrator getServiceVibrator() {
        return vibrator;
    }

    /**
     * Read on every call, so a changed preference takes effect at the next vibration.
     */
    public Boolean isActiveVibration(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("appVibrationOnClick", true);
    }

    public static void vibrate(Context context, long time) {
        UVibratorManager instance = getInstance(context);
        if (instance.isActiveVibration(context)) {
            try {
                instance.getServiceVibrator().vibrate(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void vibrate(Context context, long[] pattern, int repeat) {
        UVibratorManager instance = getInstance(context);
        if (instance.isActiveVibration(context)) {
            try {
                instance.getServiceVibrator().vibrate(pattern, repeat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void vibrate(Context context, long[] pattern) {
        // A repeat index of -1 plays the pattern once.
        vibrate(context, pattern, -1);
    }

    public static void vibrate(Context context) {
        vibrate(context, SHORT_VIBRATION);
    }


    public static UVibratorManager getInstance(Context context) {
        // The instance keeps the Vibrator from the first context passed; later contexts are used
        // only to read the preference.
        if (UVibratorManager.instance == null) {
            UVibratorManager.instance = new UVibratorManager(context);
        }
        return UVibratorManager.instance;
    }
}
