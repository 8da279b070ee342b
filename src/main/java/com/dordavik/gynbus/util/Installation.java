package com.dordavik.gynbus.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dordavik.gynbus.BuildConfig;

/**
 * What the server is told about this installation: the device id, the app version and the
 * version of the stop/line database in use.
 */
public class Installation {

    /**
     * Version of the database bundled in the assets; it holds until an update records another
     * one under "databaseVersion".
     */
    private static final int BUNDLED_DATABASE_VERSION = 80;

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionID(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Written by UpdateDatabaseTask and QueryUpdateTask after applying an update.
     */
    public static int getDatabaseVersionID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("databaseVersion", BUNDLED_DATABASE_VERSION);
    }
}
