/*
 * Startup task that reports progress, checks the local database and downloads the online config.
 * doInBackground starts a ticker thread that publishes 0 to 100 in steps of 5 every half second,
 * and a separate database check thread, then either fetches the config or sleeps a second;
 * clearing runningProgress afterwards stops the ticker. needUpdatesResources is fixed to true, so
 * the fetch happens whenever the network is connected. onPostExecute raises progress to 80 if it
 * is lower, waits, and calls onTaskFinished.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper.SQLiteAssetException;
import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.data.DBHelper;
import com.dordavik.gynbus.online.OnlineConfig;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.HttpClient;
import com.dordavik.gynbus.util.Installation;
import com.dordavik.gynbus.util.Network;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAppTask extends AsyncTask<Void, Integer, Integer> {

    public interface OnTaskCompleted {
        void onTaskFinished();

        void onTaskInited();

        void onTaskProgress(Integer progress);
    }

    private static final String LOG_TAG = "CreateAppTask";

    private final OnTaskCompleted listener;
    private final Context context;
    /**
     * Each task keeps its own ticker state. Both fields are volatile, as the ticker thread reads
     * them.
     */
    private volatile int progress = 0;
    private volatile boolean runningProgress = true;

    public CreateAppTask(Context context, OnTaskCompleted listener) {
        this.listener = listener;
        // Used both by the database check thread and to read the installation ids sent with the
        // config request.
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        listener.onTaskInited();
    }

    @Override
    protected Integer doInBackground(Void... args) {
        Log.i(LOG_TAG, "Iniciando " + LOG_TAG);

        // Set before the ticker starts, which stops at once on false.
        runningProgress = true;
        increaseProgress();
        // The check thread is not joined, so the config fetch and the end of this task can come
        // before it finishes.
        checkDatabase();

        if (needUpdatesResources() && Network.isConnected()) {
            downloadConfig();
        } else {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }

        runningProgress = false;

        // onPostExecute does not read this value.
        return 1234;
    }

    private void checkDatabase() {
        Thread checkDatabase = new Thread() {
            public void run() {
                try {
                    DBHelper dbHelper = DBHelper.getInstance(context);

                    Log.v(LOG_TAG, "Versao DB: " + dbHelper.getWritableDatabase().getVersion());

                } catch (SQLiteAssetException e) {
                    // On an asset database error the app data is cleared and the app restarted.
                    Commons.clearApplicationData(context);

                    Commons.restart(context);

                    Log.e("Error SQLITE", e.getMessage(), e);

                } catch (Exception e) {

                }
            }
        };

        checkDatabase.start();
    }


    private void increaseProgress() {
        Thread progressthread = new Thread() {
            public void run() {
                try {
                    // Twenty-one ticks at most (i from 0 to 20), about ten seconds in all.
                    for (int i = 0; i <= 20; i++) {
                        if (!runningProgress)
                            break;

                        // For i = 7: 7 / 20 = 0.35, times 100 gives 35.
                        progress = (int) (((float) i / 20) * 100);

                        publishProgress(progress);

                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        progressthread.start();
    }

    private boolean needUpdatesResources() {
        return true;
    }

    private synchronized void downloadConfig() {

        // Posts the Android id, app version and database version to the load-config endpoint.
        String url = Commons.apiUrl("load-config");

        JSONObject params = new JSONObject();

        JSONObject result = null;

        try {
            params.put("android_id", Installation.getAndroidID(context));
            params.put("version_id", Installation.getVersionID(context));
            params.put("database_id", Installation.getDatabaseVersionID(context));
            result = HttpClient.SendHttpPost(url, params);

            Log.v(LOG_TAG, "Configuração: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If building the parameters threw, result is still null and is passed to the parser as
        // is.
        OnlineConfig config = new OnlineConfig();
        config.parseResultJsonObject(result);

        // Replaces the app-wide config that RoutineManager reads when it filters routines.
        GynbusApplication.setOnlineConfig(config);
    }

    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        try {
            listener.onTaskProgress(values[0]);
            Log.i(LOG_TAG, "Progresso: " + values[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        try {
            // A fetch that ends after eight ticks leaves progress at 35, so it is raised to 80;
            // this 800 ms sleep runs on the UI thread before onTaskFinished.
            if (progress < 80) {
                publishProgress(80);
                Thread.sleep(800);
            }
        } catch (InterruptedException e) {
        }

        listener.onTaskFinished();

        Log.i(LOG_TAG, "Finalizando " + LOG_TAG);
    }
}
