/*
 * Keeps a user's favorite line and stop pairs in step with a server. Favorites stored locally
 * through FavoritosAdapter are posted with the user's email, and favorites the server returns are
 * saved locally with sync set to 1. Two shared preferences gate the flow: "syncFavorites" (default
 * true) turns off when the user declines, and "favsSynced" (default false) turns on when a merge
 * is run or started; readyToSync reads both before asking the server. requestAlertToSyncFavs and
 * syncFavs run readyToSync and syncronize on SyncFavoritosTask background tasks, while
 * requestAlertToUnsyncFavs and unsync delete the synced rows and reset both flags. save and remove
 * post single changes for a logged-in user.
 */
package com.dordavik.gynbus.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.User;
import com.dordavik.gynbus.tasks.SyncFavoritosTask;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.HttpClient;
import com.dordavik.gynbus.util.UserHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favoritos {

    private static final String LOG_TAG = "Online::Favoritos";
    /**
     * Single shared instance created by getInstance; it keeps the Context passed on the first
     * call.
     */
    private static Favoritos instance;
    /**
     * Static so both alert methods reach the same prompt: the sync prompt is not shown again while
     * this one is visible, and the unsync method dismisses it before showing its own.
     */
    public static AlertDialog syncAlertDialog;

    private Context context;
    private UserHelper userHelper;

    public Favoritos(Context context) {
        this.context = context;
        this.userHelper = UserHelper.getInstance(context);
    }

    /**
     * Posts the user's email and every unsynced local favorite as "local_favs", then saves each
     * entry of the response's "favoritos" array locally with sync 1 and a view count of 0. It
     * returns early when no user is stored, and a null response saves nothing. A JSON error stops
     * at the failing entry and keeps the entries saved before it. Callers run it inside
     * doInBackground.
     */
    private void syncronize() {
        User user = this.userHelper.getUser();

        if (user == null)
            return;

        String url = Commons.apiUrl("sync-favorites");

        JSONObject request = new JSONObject();
        FavoritosAdapter adapter = new FavoritosAdapter(context);
        ArrayList<Favorito> favoritos = adapter.getAllUnsync();
        JSONObject syncFav;
        JSONObject obj;

        try {
            syncFav = null;
            request.put("user_email", user.email);

            JSONArray favoritosJson = new JSONArray();

            if (favoritos != null && favoritos.size() > 0) {
                for (Favorito fv : favoritos) {

                    obj = new JSONObject();
                    obj.put("codigoLinha", fv.getCodigoLinha());
                    obj.put("codigoPonto", fv.getCodigoPonto());
                    obj.put("customName", fv.getCustomName());

                    favoritosJson.put(obj);
                }
            }

            request.put("local_favs", favoritosJson);

            syncFav = HttpClient.SendHttpPost(url, request);

            Log.v(LOG_TAG, "Configuração: " + syncFav);

            if (syncFav != null) {
                JSONArray serverFavoritos = syncFav.getJSONArray("favoritos");

                if (serverFavoritos.length() > 0)
                    for (int i = 0; i < serverFavoritos.length(); i++) {
                        JSONObject f = serverFavoritos.getJSONObject(i);

                        Favorito favorito = new Favorito();
                        favorito.setCountViews(0);
                        // A customName equal to "null" in any letter case, or an empty one, is not
                        // copied, so that favorite's custom name stays unset instead of holding
                        // that text.
                        String customName = f.getString("customName");
                        if (!customName.equalsIgnoreCase("null") && customName.length() > 0) {
                            favorito.setCustomName(customName);
                        }
                        favorito.setCodigoLinha(f.getString("codigoLinha"));

                        favorito.setCodigoPonto(f.getInt("codigoPonto"));
                        favorito.setSync(1);

                        adapter.save(favorito);
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Deletes each favorite that getAllSync returns, then sets "syncFavorites" true and
     * "favsSynced" false so readyToSync asks the server again. Each preference is written with its
     * own commit, which writes synchronously.
     */
    public void unsync() {
        FavoritosAdapter adapter = new FavoritosAdapter(context);
        ArrayList<Favorito> favs = adapter.getAllSync();
        if (favs != null && favs.size() > 0) {
            for (Favorito fv : favs) {
                adapter.remove(fv);
            }
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("syncFavorites", true).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("favsSynced", false).commit();
    }

    /**
     * True only when a user is stored, the user has not declined, no merge is recorded, and the
     * server answers "syncronize": true. A null response or any JSON error gives false. Network
     * call, so run it off the UI thread.
     */
    public boolean readyToSync() {
        User user = this.userHelper.getUser();

        if (user == null)
            return false;

        String url = Commons.apiUrl("has-sync-favorites");

        Boolean shouldSync = PreferenceManager.getDefaultSharedPreferences(context)
                                              .getBoolean("syncFavorites", true);
        Boolean favsSynced = PreferenceManager.getDefaultSharedPreferences(context)
                                              .getBoolean("favsSynced", false);

        // Both flags must allow the check; when neither key has been stored, the defaults (true,
        // false) let the request go out.
        if (shouldSync && !favsSynced) {
            JSONObject request = new JSONObject();
            FavoritosAdapter adapter = new FavoritosAdapter(context);
            ArrayList<Favorito> favoritos = adapter.getAllUnsync();
            try {
                // Unlike syncronize, this request also sends the user's name.
                request.put("user_name", user.name);
                request.put("user_email", user.email);

                JSONArray favoritosJson = new JSONArray();

                if (favoritos != null && favoritos.size() > 0) {
                    for (Favorito fv : favoritos) {

                        JSONObject obj = new JSONObject();
                        obj.put("codigoLinha", fv.getCodigoLinha());
                        obj.put("codigoPonto", fv.getCodigoPonto());
                        obj.put("customName", fv.getCustomName());

                        favoritosJson.put(obj);
                    }
                }

                request.put("local_favs", favoritosJson);

                JSONObject response = HttpClient.SendHttpPost(url, request);

                // The has check makes a response without the key give false instead of throwing
                // JSONException.
                if (response != null && response.has("syncronize") &&
                    response.getBoolean("syncronize")
                ) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Runs readyToSync on a background task and, when it passes, builds a prompt that cannot be
     * cancelled. Accepting starts syncronize on a second task and sets "favsSynced" true.
     * Declining sets "syncFavorites" false, so later checks skip the server. The context must be
     * an Activity, since it is cast for isFinishing and runOnUiThread. The check and the merge run
     * on the shared instance, not on this object.
     */
    public void requestAlertToSyncFavs(Context context) {
        Favoritos syncFavManager = Favoritos.getInstance(context);
        userHelper.getUser();

        SyncFavoritosTask favTask = new SyncFavoritosTask(context) {

            @Override
            protected Integer doInBackground(Void... strings) {

                if (syncFavManager.readyToSync()) {

                    // Returns without building a second prompt while one is already on screen.
                    if (Favoritos.syncAlertDialog != null &&
                        Favoritos.syncAlertDialog.isShowing()) {
                        return null;
                    }

                    if (((Activity) this.context).isFinishing())
                        return null;

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
                    alertDialog.setTitle(R.string.title_sync_favs);
                    alertDialog.setMessage(R.string.message_sync_favs);
                    alertDialog.setCancelable(false);

                    alertDialog.setPositiveButton(
                            R.string.button_positive_sync_favs,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new SyncFavoritosTask(context) {
                                        @Override
                                        protected Integer doInBackground(Void... voids) {
                                            syncFavManager.syncronize();
                                            return 0;
                                        }
                                    }.execute();

                                    // The flag is written right after the merge task is started,
                                    // not after it finishes.
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean("favsSynced", true).commit();

                                }
                            }
                                                );

                    alertDialog.setNegativeButton(
                            R.string.button_negative_sync_favs,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                                            .putBoolean("syncFavorites", false).commit();
                                }
                            }
                                                 );

                    // Dialogs must be created and shown on the UI thread
                    ((Activity) context).runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    syncAlertDialog = alertDialog.create();
                                    syncAlertDialog.show();
                                }
                            }
                                                      );
                }
                return null;
            }


        };
        favTask.execute();
    }


    /**
     * Runs the same check as requestAlertToSyncFavs but without asking the user. When readyToSync
     * passes, it merges at once and sets "favsSynced" true after syncronize returns, all on one
     * background task. The task result is 0 after a merge and null otherwise.
     */
    public static void syncFavs(Context context) {
        Favoritos syncFavManager = Favoritos.getInstance(context);
        new SyncFavoritosTask(context) {
            @Override
            protected Integer doInBackground(Void... voids) {
                if (syncFavManager.readyToSync()) {

                    syncFavManager.syncronize();

                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("favsSynced", true).commit();
                } else {
                    return null;
                }

                return 0;
            }
        }.execute();

    }

    /**
     * Dismisses any existing sync prompt, then, unless the activity is finishing, creates and
     * shows a prompt that cannot be cancelled. Because the prompt is shown on the caller's thread,
     * this must be called on the UI thread, and the context must be an Activity. Accepting calls
     * unsync. Declining sets "favsSynced" false and "syncFavorites" true, the same flag state that
     * unsync leaves.
     */
    public static void requestAlertToUnsyncFavs(final Context context) {

        final Favoritos syncFavManager = Favoritos.getInstance(context);

        if (Favoritos.syncAlertDialog != null) {
            Favoritos.syncAlertDialog.dismiss();
        }

        if (((Activity) context).isFinishing())
            return;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.title_unsync_favs);
        alertDialog.setMessage(R.string.message_unsync_favs);
        alertDialog.setCancelable(false);


        alertDialog.setPositiveButton(
                R.string.button_positive_sync_favs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        syncFavManager.unsync();
                    }
                }
                                     );


        alertDialog.setNegativeButton(
                R.string.button_negative_sync_favs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("favsSynced", false).commit();
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("syncFavorites", true).commit();

                    }
                }
                                     );

        syncAlertDialog = alertDialog.create();
        syncAlertDialog.show();
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static Favoritos getInstance(Context context) {
        if (Favoritos.instance == null) {
            Favoritos.instance = new Favoritos(context);
        }

        return Favoritos.instance;
    }

    /**
     * For a logged-in user, posts one favorite (stop code, line code, custom name) under
     * "favorito" together with the user's email. The response is discarded and a JSON error is
     * only printed. Local storage is not touched, and the call runs on the caller's thread.
     */
    public void save(Favorito favorito) {
        if (!this.userHelper.isLoggedIn())
            return;


        String url = Commons.apiUrl("add-favorite");

        JSONObject request = new JSONObject();
        JSONObject obj;

        try {
            request.put("user_email", this.userHelper.getUser().email);

            obj = new JSONObject();
            obj.put("codigoPonto", favorito.getCodigoPonto());
            obj.put("codigoLinha", favorito.getCodigoLinha());
            obj.put("customName", favorito.getCustomName());

            request.put("favorito", obj);

            HttpClient.SendHttpPost(url, request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as save, sent to the "remove-favorite" endpoint. The response is ignored
     * and local storage is not touched.
     */
    public void remove(Favorito favorito) {
        if (!this.userHelper.isLoggedIn())
            return;


        String url = Commons.apiUrl("remove-favorite");

        JSONObject request = new JSONObject();
        JSONObject obj;

        try {
            request.put("user_email", this.userHelper.getUser().email);

            obj = new JSONObject();
            obj.put("codigoPonto", favorito.getCodigoPonto());
            obj.put("codigoLinha", favorito.getCodigoLinha());
            obj.put("customName", favorito.getCustomName());


            request.put("favorito", obj);

            HttpClient.SendHttpPost(url, request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
