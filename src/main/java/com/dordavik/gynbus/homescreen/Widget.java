/*
 * Home-screen widget provider that turns system and alarm broadcasts into per-widget refreshes.
 * onReceive does the dispatch itself: update broadcasts go to onUpdate, which starts one
 * WidgetUpdateTask for each widget id, and delete broadcasts go to onDeleted, which cancels the
 * repeating alarm that WidgetConfigure set up for that widget. Refreshes fired by that alarm are
 * marked fromAlarm and run only when both auto-update preferences are on, while user and system
 * refreshes always run. The static uris map, filled by WidgetConfigure through addUri, holds each
 * configured widget's update Uri keyed by widget id.
 */
package com.dordavik.gynbus.homescreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;


import java.util.HashMap;

public class Widget extends AppWidgetProvider {
    public static final String TAG = "WidgetProvider";
    private static HashMap<Integer, Uri> uris = new HashMap<Integer, Uri>();
    private static boolean DEBUG = true;


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // System updates never come from the alarm, so they always refresh.
        onUpdate(context, appWidgetManager, appWidgetIds, false);
        Log.v(TAG, "onUpdateCalled");
        return;

    }

    /**
     * fromAlarm is passed unchanged to every widget in appWidgetIds; an empty array does nothing.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean fromAlarm) {
        ComponentName componentName = new ComponentName(context.getPackageName(), Widget.class.getName());

        appWidgetManager.getAppWidgetIds(componentName);

        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, fromAlarm);
        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        final int N = appWidgetIds.length;

        // Each deleted widget has its own alarm, so the alarms are cancelled one at a time.
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            cancelAlarmManager(context, appWidgetId);
        }
    }

    /**
     * To cancel, this intent must match the alarm scheduled in WidgetConfigure.onOKButtonClick:
     * same component, action and data Uri, and request code 0. Extras are ignored when
     * PendingIntents are compared. The Uri is built again from the id, as WidgetConfigure builds
     * it, so the alarm is found after a process restart too.
     */
    protected void cancelAlarmManager(Context context, int appWidgetId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = new Intent(context, Widget.class);

        updateIntent.setAction(WidgetConfigure.ACTION_UPDATE_ONE);
        updateIntent.setData(ContentUris.withAppendedId(WidgetConfigure.CONTENT_URI, appWidgetId));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // This removes every alarm whose PendingIntent matches this one; if none was set, nothing
        // happens.
        alarmManager.cancel(pendingIntent);
        if (DEBUG) Log.d(TAG, "Cancelled Alarm. Action = " + updateIntent);
        // Remove Uri from HashMap
        uris.remove(appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.w(TAG, "Action: " + action);
        // This override replaces AppWidgetProvider's own dispatch, so only the four actions below
        // are handled and any other broadcast is ignored.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals(WidgetConfigure.ACTION_UPDATE_ONE)) {
            // A missing id reads as INVALID_APPWIDGET_ID (0).
            final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.w(TAG, "widgetID: " + widgetId);
            // The system's update names its widgets in EXTRA_APPWIDGET_IDS; UPDATE_ONE comes from the alarm.
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // fromAlarm is true only for UPDATE_ONE. For example, the OK button's broadcast
            // carries just EXTRA_APPWIDGET_ID 42, so ids is null and only widget 42 is refreshed,
            // with the loading view.
            onUpdate(context, AppWidgetManager.getInstance(context), ids != null ? ids : new int[]{widgetId},
                    WidgetConfigure.ACTION_UPDATE_ONE.equals(action));
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final Bundle extras = intent.getExtras();
            // A delete broadcast that carries no single widget id is ignored.
            if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                this.onDeleted(context, new int[]{appWidgetId});
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            this.onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            this.onDisabled(context);
        }
    }

    public static void addUri(int id, Uri uri) {
        uris.put(id, uri);
    }

    private static boolean isLoading = false;

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, final int appWidgetId, final boolean fromAlarm) {
        // Both preferences default to false, so alarm refreshes stay off until both are set to
        // true.
        final Boolean autoUpdate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autoUpdateWidget", false);
        final Boolean autoUpdateHabilitado = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("widgetAutoUpdateHabilitado", false);

        Log.w(TAG, "Auto Update: " + fromAlarm + " " + autoUpdate + " " + autoUpdateHabilitado);

        // For example, if an alarm fires with autoUpdate true and the other flag false, the task
        // is skipped; a reload-button or system update goes ahead either way.
        if (fromAlarm && (!autoUpdate || !autoUpdateHabilitado)) {
            isLoading = false;
            return;
        }
        Log.w(TAG, "Auto Update Iniciado");
        // The anonymous subclass only adds logging and clears isLoading after the superclass has
        // pushed the final views.
        WidgetUpdateTask updateTask = new WidgetUpdateTask(context, appWidgetId, fromAlarm) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.v("WidgetUpdateTask", "Start Loading Widget :" + appWidgetId);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return super.doInBackground(voids);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                isLoading = false;
                Log.v("WidgetUpdateTask", "Finish Loading");
            }
        };
        // execute runs doInBackground on a worker thread, while the pre and post steps run on the
        // main thread.
        updateTask.execute();
    }
}
