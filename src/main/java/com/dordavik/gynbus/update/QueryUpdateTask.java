/*
 * Runs a batch of SQL statements against the app database inside one transaction on a background
 * thread, showing a horizontal progress dialog on the calling Activity. On success it stores the
 * new version and clears the postpone flag in default preferences. Subclasses in BancoUpdater
 * override onPostExecute and call super first, so the version is saved before they continue.
 */
package com.dordavik.gynbus.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dordavik.gynbus.data.DBHelper;
import com.dordavik.gynbus.online.RoutineManager;

public class QueryUpdateTask extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private ProgressDialog progressDialog;

    private int totalQuery;
    private int newDatabaseVersion;

    public QueryUpdateTask(Context context, int newDatabaseVersion) {
        this.context = context;
        this.newDatabaseVersion = newDatabaseVersion;
    }

    @Override
    protected void onPreExecute() {
        // The context is cast to Activity here and below, so the task must be created with one.
        RoutineManager.removeNotifications((Activity) context);

        try {
            if (progressDialog == null && !((Activity) context).isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Atualizando dados...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Blank entries count toward the total but are never run, so the bar can stop short of
        // 100. With four entries, one of them blank, the progress values are 0, 25 and 50.
        totalQuery = params.length;
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();

        // If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back every statement in the batch.
        db.beginTransaction();

        boolean success = false;

        try {
            int count = 0;
            for (String query : params) {
                if (query.trim().length() > 0) {
                    db.execSQL(query);
                    publishProgress((int) ((count / (float) totalQuery) * 100));
                    count++;

                    if (isCancelled())
                        break;
                }
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.endTransaction();
        } catch (Exception e) {
        }

        db.close();

        return success;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.setProgress(values[0]);
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (IllegalArgumentException e) {

        }
        // Result is true only when the loop finished without an exception. commit() writes
        // synchronously, so the new version is stored before a subclass such as BancoUpdater's
        // restarts the app.
        if (result) {
            try {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPref.edit()
                        .putBoolean("waitForUpdateDatabase", false)
                        .putInt("databaseVersion", newDatabaseVersion)
                        .commit();
            } catch (Exception e) {
            }
        }
    }
}
