/*
 * Configuration activity for a home-screen widget: it lists the favourite stops that no placed
 * widget shows yet, lets the user pick one, and on OK stores the choice under a per-widget
 * preference key. OK then sends Widget an update broadcast for that widget, schedules a repeating
 * alarm that sends UPDATE_ONE for it, and returns RESULT_OK with the widget id. The key
 * Fav-<widget id> in ConfigPrefsWidget links this activity to WidgetUpdateTask, which reads the
 * same key to know which favourite to draw. The list is reloaded on each resume, but only when the
 * network reports a connection.
 */
package com.dordavik.gynbus.homescreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.analytics.TrackedActionBarActivity;
import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.util.Network;

import java.util.ArrayList;

public class WidgetConfigure extends TrackedActionBarActivity implements AdapterView.OnItemClickListener {

    public static final String ACTION_CONFIG_DONE = "com.dordavik.gynbus.widget_small.CONFIG_DONE";

    /**
     * Action for the repeating per-widget alarm; Widget treats it as an alarm refresh, subject to
     * the auto-update preferences.
     */
    public static final String ACTION_UPDATE_ONE = "com.dordavik.gynbus.widget_small.UPDATE_ONE";

    public static final String ACTION_USER_UPDATE = "com.dordavik.gynbus.widget_small.USER_UPDATE";

    public static final String APPWIDGET_CALLER = "APPWIDGET_CALLER";

    public static final String PREFS_NAME = "ConfigPrefsWidget";

    /**
     * Formatted with a widget id, so widget 42 gives the key "Fav-42".
     */
    public static final String PREFS_FAV_FIELD_PATTERN = "Fav-%d";

    /**
     * Alarm period in seconds; times 1000 it gives 60000 ms, one refresh a minute.
     */
    private static final int PREFS_UPDATE_RATE_DEFAULT = 60;

    /**
     * Base for per-widget data Uris: a widget id is appended, so each widget's alarm intent
     * differs by its data.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dordavik.gynbus.widget_small/wid");

    public static final String AUTHORITY = "com.dordavik.gynbus.widget_small";

    private ProgressDialog progressDialog;

    private ListFavoritosAdapter favoritosAdapter;

    private TextView textEmpty;

    private LinearLayout buttonOk;

    private FavoritosAdapter favDbAdapter;

    private SharedPreferences prefs;

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, and the activity then
     * finishes.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private String mCaller;

    /**
     * Id of the chosen favourite; 0 means nothing is chosen, and OK refuses any value below 1.
     */
    private int selectedFav = 0;

    private static final String TAG = "WidgetConfigure";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);
                    mCaller = extras.getString(APPWIDGET_CALLER);
                }

                // finish only schedules the close, so the rest of onCreate still runs.
                if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    finish(); // Sem Appwidget não tem porque executar a Activity
                }
            }

            // Set first so that leaving without pressing OK reports a cancel, which tells the host
            // the widget was not configured.
            setResult(RESULT_CANCELED);

            prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

            // When the widget's configure button opens this screen again, the favourite it already
            // has is preselected; a new widget has no key yet and reads 0.
            selectedFav = prefs.getInt(String.format(PREFS_FAV_FIELD_PATTERN, mAppWidgetId), 0);

            prefs.getAll();

            setContentView(R.layout.widget_configure);
            // find views
            textEmpty = (TextView) findViewById(R.id.emptyView);

            buttonOk = (LinearLayout) findViewById(R.id.okButton);

            buttonOk.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    onOKButtonClick(view);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // With no connection only a notice is shown and the list is not built, so OK can then
            // succeed only with a favourite preloaded from preferences.
            if (!Network.isConnected()) {
                Network.showNotification(WidgetConfigure.this);
            } else {
                loadFavoritos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
     * Carrega a lista de Favoritos
     */
    private void loadFavoritos() {
        favDbAdapter = new FavoritosAdapter(this);

        ArrayList<Favorito> listFav = favDbAdapter.getAll();

        // With a null or empty list the empty view stays visible and no adapter is set.
        if (listFav != null && listFav.size() >= 1) {

            textEmpty.setVisibility(View.GONE);

            ArrayList<Favorito> favoritos = new ArrayList<Favorito>();

            for (Favorito item : listFav) {
                try {
                    // A favourite that any placed widget already shows is left out, including this
                    // widget's own favourite when it is reconfigured; a failure on one item skips
                    // only that item.
                    if (!hasWidget(item.getId())) {
                        favoritos.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            favoritosAdapter = new ListFavoritosAdapter(this, favoritos, progressDialog, selectedFav);
            ListView favListView = (ListView) findViewById(R.id.favListView);
            favListView.setAdapter(favoritosAdapter);
            // Clicks come back to this activity, and onItemClick records the choice.
            favListView.setOnItemClickListener(this);

        }
    }

    /**
     * Checks every widget of this provider for a saved favourite equal to favID; a widget with no
     * saved value reads 0, so it never matches a positive id.
     */
    public boolean hasWidget(int favID) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getPackageName(), Widget.class.getName()));
        for (final int widgetId : appWidgetIds) {
            int selFav = prefs.getInt(String.format(PREFS_FAV_FIELD_PATTERN, widgetId), 0);
            if (selFav == favID) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "OnItemClickListener hit");
        // The item comes from the adapter, so it is one of the filtered favourites.
        Favorito selected = (Favorito) parent.getItemAtPosition(position);
        if (selected != null) {
            selectedFav = selected.getId();
            Log.i(TAG, "listClick SelectedID: " + selectedFav);
        }
        // Marks the tapped row so the choice shows on screen; OK uses only the id kept above.
        view.setSelected(true);
    }

    public void onOKButtonClick(View view) {
        try {
            if (selectedFav > 0) {
                // Salva dados nas preferences (ou no banco de dados ... )

                SharedPreferences.Editor editor = prefs.edit();
                // commit finishes the write before it returns, so the value is stored before the
                // broadcast below makes WidgetUpdateTask read it.
                editor.putInt(String.format(PREFS_FAV_FIELD_PATTERN, mAppWidgetId), selectedFav);
                editor.commit();

                Intent configIntent = new Intent(this, Widget.class);
                configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

                // Widget receives this with a single id and no id array, so only this widget is
                // redrawn, and it shows the loading view because this is not an alarm refresh.
                sendBroadcast(configIntent);

                // Uri unique for each widget, otherwise each widget would be updated
                Uri updateUri = ContentUris.withAppendedId(CONTENT_URI, mAppWidgetId);
                Intent updateIntent = new Intent(this, Widget.class);
                updateIntent.setAction(ACTION_UPDATE_ONE);
                updateIntent.setData(updateUri);

                // to later determine which widget to update
                Widget.addUri(mAppWidgetId, updateUri);

                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

                // All widgets share request code 0, so only the data Uri keeps each widget's
                // PendingIntent separate; FLAG_UPDATE_CURRENT refreshes the extras of an existing
                // one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, updateIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                // RTC_WAKEUP wakes the device; the first alarm fires one period from now, 60000 ms
                // later, and then every 60000 ms until Widget cancels it on delete.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
                        (PREFS_UPDATE_RATE_DEFAULT * 1000), PREFS_UPDATE_RATE_DEFAULT * 1000, pendingIntent);

                Log.d(TAG, "Created Alarm. Action = " + updateIntent);

                // Finaliza!
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // RESULT_OK with the widget id tells the host the widget may be placed.
                setResult(RESULT_OK, resultValue);

                finish();

            } else {
                Toast.makeText(this, "Você deve selecionar 1 Favorito!", Toast.LENGTH_LONG).show();
            }
        } catch (Exception err) {
            // Any failure above is only logged, and the activity stays open with its earlier
            // result.
            Log.e(TAG, err.getMessage());
        }
    }
}
