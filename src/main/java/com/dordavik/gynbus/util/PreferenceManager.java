/*
 * Reads and writes values in the app's default shared preferences, storing objects as JSON text
 * through Gson and primitives with their own typed calls. Every method opens the preferences
 * through the application context and writes with apply, so later reads see a write at once while
 * the disk write is asynchronous. A key must be read with the same type it was written with:
 * object and string keys are read with a string or class load, and Boolean or Integer keys with
 * the matching load.
 */
package com.dordavik.gynbus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PreferenceManager {

    public Context context;
    public Gson gson;

    public PreferenceManager(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public String load(String key) {
        // A missing key gives an empty string.
        return load(key, "");
    }

    public String load(String key, String defaultValue) {
        SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return preferences.getString(key, defaultValue);
    }

    public <T> T load(String key, Class<T> clazz) throws JsonSyntaxException {
        SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A missing key yields null JSON, for which Gson returns null; malformed text throws
        // JsonSyntaxException to the caller.
        String json = preferences.getString(key, null);
        return gson.fromJson(json, clazz);
    }

    /**
     * A plain String argument picks the String overload below and is stored as raw text, not as a
     * quoted JSON string.
     */
    public void save(String key, Object object) {
        SharedPreferences.Editor prefsEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        if (object != null) {
            prefsEditor.putString(key, gson.toJson(object));
        } else {
            // Putting null in SharedPreferences removes the key, so a later load returns the
            // default.
            prefsEditor.putString(key, null);
        }
        prefsEditor.apply();
    }

    /**
     * Same effect as remove.
     */
    public void unset(String key) {
        SharedPreferences.Editor prefsEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        prefsEditor.remove(key);
        prefsEditor.apply();
    }

	public void save(String key, String value) {
		SharedPreferences.Editor prefsEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();

		prefsEditor.putString(key, value);

		prefsEditor.apply();
	}

	public void save(String key, Boolean value) {
		SharedPreferences.Editor prefsEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();

		prefsEditor.putBoolean(key, value);

		prefsEditor.apply();
	}

	public void save(String key, Integer value) {
		SharedPreferences.Editor prefsEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();

		prefsEditor.putInt(key, value);

		prefsEditor.apply();
	}

	public Boolean load(String key, Boolean defaultValue) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return preferences.getBoolean(key, defaultValue);
	}

	public Integer load(String key, Integer defaultValue) {
		SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return preferences.getInt(key, defaultValue);
	}

	public void remove(String key) {
		SharedPreferences.Editor prefsEditor = android.preference.PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
		prefsEditor.remove(key);
		prefsEditor.apply();
	}

}
