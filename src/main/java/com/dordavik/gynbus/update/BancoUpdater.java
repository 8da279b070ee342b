/*
 * Keeps the app's database current from two sources: an SQL script bundled in the assets and a
 * zipped script downloaded from the server. checkForUpdate() first runs the bundled script when
 * the stored version is below DB_ASSET_VERSION. Once that task finishes, checkForUpdate(false)
 * compares against the online config and may ask the user to download. Accepting enqueues a
 * DownloadManager download; the onComplete receiver registered in the constructor then reads the
 * zip, splits it into statements and runs them through QueryUpdateTask, restarting the app on
 * success. The context is cast to Activity, and close() unregisters the receivers and clears the
 * shared instance.
 */
package com.dordavik.gynbus.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.Installation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class BancoUpdater {

    /**
     * Shared instance handed out by getInstance() and set back to null by close().
     */
    private static BancoUpdater instance;
    private Context context;

    private DownloadManager downloadManager;
    /**
     * Id of the last download enqueued by downloadUpdate(); both receivers and
     * processDownloadedFile() look the download up by this id, and it stays 0 until a download has
     * been enqueued.
     */
    private long downloadID;
    private AlertDialog dialog;
    /**
     * Read from preferences only once, in the constructor; the "after" button writes the
     * preference but not this field, so a postponement takes effect on the next instance.
     */
    private boolean waitForUpdateDatabase = false;

    /**
     * Version stored once the bundled update.sql has run; it is compared with
     * Installation.getDatabaseVersionID.
     */
    private static final int DB_ASSET_VERSION = 80;


    public BancoUpdater(Context context) {
        this.context = context;

        waitForUpdateDatabase = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("waitForUpdateDatabase", false);

        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Both receivers are registered here so that download broadcasts reach this instance for
        // as long as it lives; close() must unregister them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_NOT_EXPORTED);
            this.context.registerReceiver(onNotificationClick, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED), Context.RECEIVER_NOT_EXPORTED);
        }else{
            this.context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            this.context.registerReceiver(onNotificationClick, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        }
    }

    public boolean hasOnlineUpdate() {
        return hasOnlineUpdate(context);
    }

    /**
     * Strictly greater: online 82 against local 80 gives true, while equal versions give false, so
     * no prompt appears.
     */
    public static boolean hasOnlineUpdate(Context context) {
        int novaversao = GynbusApplication.getOnlineConfig().getCurrentDbVersion();
        int versao = Installation.getDatabaseVersionID(context);
        return novaversao > versao;
    }

    public boolean hasLocalUpdate() {
        return DB_ASSET_VERSION > Installation.getDatabaseVersionID(context);
    }

    public void checkForUpdate() {
        if (hasLocalUpdate()) {
            try {
                String[] queries = processFile(context.getAssets().open("updates/" + "update.sql"));

                // processFile returns null when the asset could not be read, so the bundled step
                // is skipped and only the online check runs.
                if (queries == null) {
                    checkForUpdate(false);
                } else {
                    // The online check is chained into onPostExecute so that it runs after the
                    // bundled script's task has finished and super has stored DB_ASSET_VERSION.
                    QueryUpdateTask q = new QueryUpdateTask(context, DB_ASSET_VERSION) {
                        @Override
                        protected void onPostExecute(Boolean success) {
                            super.onPostExecute(success);
                            checkForUpdate(false);
                        }
                    };
                    q.execute(queries);
                }
            } catch (FileNotFoundException e) {
                // A missing update.sql asset is not an error; the online check still runs.
                checkForUpdate(false);
            } catch (IOException e) {
                // Any other read failure ends here, and no online check is made in this call.
                e.printStackTrace();
            }
        }else{
            checkForUpdate(false);
        }
    }

    /**
     * The dialog appears only when an online update exists and the user has not postponed it,
     * unless force is true. For example, waitForUpdateDatabase true with force false shows
     * nothing, and the same state with force true shows the dialog.
     */
    public void checkForUpdate(boolean force) {
        Log.i("Versão Local", "" + Installation.getDatabaseVersionID(context));
        Log.i("Versão Online", "" + GynbusApplication.getOnlineConfig().getCurrentDbVersion());

        // The context is assumed to be an Activity; nothing is shown on one that is finishing,
        // because the dialog needs a live window.
        if (((Activity) context).isFinishing())
            return;

        //Gets latest database version on the server and compare with the local one
        if (hasOnlineUpdate() && !(waitForUpdateDatabase && !force)) {
            // Build an AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Set a title for alert dialog
            builder.setTitle(R.string.title_alert_update_db);

            // Ask the final question
            builder.setMessage(R.string.message_alert_update_db);

            // Set the alert dialog to not cancelable
            builder.setCancelable(false);

            // Set a positive button and its click listener on alert dialog
            builder.setPositiveButton(R.string.text_atualizar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadUpdate();
                }
            });

            // Set a negative button and its click listener on alert dialog
            builder.setNegativeButton(R.string.text_after, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Postpone the update
                    try {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        // Postponement is persisted; QueryUpdateTask resets this flag to false
                        // after any successful update.
                        sharedPref.edit().putBoolean("waitForUpdateDatabase", true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Create the alert dialog
            dialog = builder.create();
            // Finally, display the alert dialog
            dialog.show();
        }
    }

    private void downloadUpdate(){
        Uri uri = Uri.parse(Commons.apiUrl("update-db"));
        Log.v("DownloadManager - URI: ", uri.toString());

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();

        // A leftover update.zip from an earlier download is removed before the new download is
        // enqueued to the same name.
        if(isUpdateDownloaded("update.zip"))
            deleteUpdateFile("update.zip");

        try {
            // The returned id is how onComplete later finds this download; if enqueue throws,
            // downloadID keeps its previous value and only a toast is shown.
            downloadID = downloadManager.enqueue(new DownloadManager.Request(uri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(context.getString(R.string.app_name))
                    .setDescription(context.getString(R.string.subtitle_update_download))
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.zip")
            );
        } catch (IllegalArgumentException | IllegalStateException e) {
            Toast.makeText(context, "Houve um erro ao baixar a atualização, tente novamente mais tarde.", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isUpdateDownloaded(String nome_arq){
        String caminho = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + nome_arq;
        File arquivo = new File(caminho);

        return arquivo.exists(); //Retorna true se o arquivo foi baixado.
    }

    private boolean deleteUpdateFile(String nome_arq){
        String caminho = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + nome_arq;
        File arquivo = new File(caminho);

        return arquivo.delete(); //Retorna true se o arquivo foi deletado.
    }

    /**
     * Opens the finished download by downloadID and reads only the first zip entry, since
     * getNextEntry() positions the stream at that entry's data. The version recorded is the online
     * config's current version at this moment, and the app restarts only if the task reports
     * success.
     */
    private void processDownloadedFile() {
        try {
            ParcelFileDescriptor mFd = downloadManager.openDownloadedFile(downloadID);
            ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(
                    mFd);

            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            zipInputStream.getNextEntry();

            String[] queries = processFile(zipInputStream);

            // Unreadable content leaves the database and stored version untouched.
            if (queries == null)
                return;

            final int newDatabaseVersion = GynbusApplication.getOnlineConfig().getCurrentDbVersion();

            QueryUpdateTask q = new QueryUpdateTask(context, newDatabaseVersion) {
                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (success)
                        Commons.restart(context);
                }
            };
            q.execute(queries);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream into one string, always closes the stream, and splits it at every
     * ';', including any inside quoted text. For example, "A;;B;" gives "A", "" and "B", because
     * split drops trailing empty strings; QueryUpdateTask skips the blank entry. The method
     * returns null if reading runs out of memory or anything else throws.
     */
    private String[] processFile(InputStream inputStream) {
        String[] queries = null;

        try {
            String databaseQueries = null;

            try {
                databaseQueries = IOUtils.toString(inputStream);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(inputStream);
            }

            if (databaseQueries != null)
                queries = databaseQueries.split(";");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return queries;
    }

    /**
     * Looks up the download by the stored downloadID rather than the id in the intent. Only a row
     * with STATUS_SUCCESSFUL is processed, and any other outcome, including no row, shows the
     * error toast.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            DownloadManager.Query q = new DownloadManager.Query().setFilterById(downloadID);
            Cursor c = downloadManager.query(q);

            if (c != null && c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                Log.v("DownloadManager", c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                Log.v("DownloadManager", c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE)));

                if (dialog != null)
                    dialog.dismiss();
                processDownloadedFile();
            } else {
                Toast.makeText(context, "Houve um erro ao baixar a atualização, tente novamente mais tarde.", Toast.LENGTH_LONG).show();
            }
            if (c != null)
                c.close();
        }
    };

    /**
     * Tapping the download notification asks whether to continue; choosing cancel removes the
     * download identified by downloadID.
     */
    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.text_atualizacao);
            builder.setMessage(R.string.text_cancelar_atualizacao);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.text_continuar,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Keep the download running
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(R.string.text_cancelar,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel the dialog and the download
                            dialog.cancel();
                            downloadManager.remove(downloadID);
                        }
                    });

            // Create the alert dialog
            AlertDialog alertDialog = builder.create();

            // Show the alert dialog
            alertDialog.show();
        }
    };

    /**
     * Closes the prompt if it is showing and unregisters both receivers, ignoring the
     * IllegalArgumentException thrown when they are already unregistered. It also clears the
     * shared instance, so the next getInstance() builds a fresh one.
     */
    public void close() {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();

        try {
            context.unregisterReceiver(onComplete);
            context.unregisterReceiver(onNotificationClick);
        } catch (IllegalArgumentException e) {}
        instance = null;

    }

    /**
     * Contexts are compared by reference; a different context creates a new instance, which
     * registers its own receivers and reloads the postpone flag.
     */
    public static BancoUpdater getInstance(Context context) {
        if (instance == null || context != instance.context)
            instance = new BancoUpdater(context);

        return instance;
    }
}
