/*
 * Redraws one home-screen widget with the next arrival for its saved favourite stop. The
 * constructor reads the favourite id from the Fav-<widget id> preference and builds a single
 * RemoteViews that every later step edits and pushes. onPreExecute shows a loading view for user
 * or system refreshes, doInBackground fetches the favourite and fills in or blanks the texts, and
 * onPostExecute wires the reload and configure buttons and hides the loading view. Each step
 * pushes the views to AppWidgetManager, so the widget shows progress as it goes.
 */
package com.dordavik.gynbus.homescreen;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;

public class WidgetUpdateTask extends AsyncTask<Void, Void, Boolean> {

    public static final String TAG = "WidgetUpdateTask";
    protected int mAppWidgetId;
    private Context mContext;
    private RemoteViews mRootViews;
    private SharedPreferences prefs;
    private FavoritosAdapter favDbAdapter;
    private int selectedFav = 0;
    /**
     * True when the refresh alarm started the run; such runs skip the loading view.
     */
    private boolean triggered = false;

    /**
     * Without the flag the run counts as user-started and shows the loading view.
     */
    public WidgetUpdateTask(Context context, int appWidgetId) {
        this(context, appWidgetId, false);
    }

    public WidgetUpdateTask(Context context, int appWidgetId, boolean fromAlarm) {
        mContext = context;
        mAppWidgetId = appWidgetId;
        mRootViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_small);
        prefs = mContext.getSharedPreferences(WidgetConfigure.PREFS_NAME, Context.MODE_PRIVATE);
        // A widget with no saved favourite reads 0, which makes doInBackground stop at once.
        selectedFav = prefs.getInt(String.format(WidgetConfigure.PREFS_FAV_FIELD_PATTERN, mAppWidgetId), 0);

        this.triggered = fromAlarm;
        Log.w(TAG, "Triggered: " + triggered);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Alarm runs leave the widget unchanged until data arrives, so the loading view does not
        // flash every minute.
        if (!triggered) {
            mRootViews.setViewVisibility(R.id.loadingWidget, View.VISIBLE);
            pushUpdate();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // This returns before the try, so nothing is pushed here: the texts stay as they were, and
        // onPostExecute still attaches the buttons.
        if (selectedFav < 1) {
            return false; // Sai se não tiver ID
        }

        try {

            favDbAdapter = new FavoritosAdapter(mContext);
            favDbAdapter.setFromWidget(true);

            Ponto favorito = favDbAdapter.getFavorito(selectedFav);
            Linha linha = favorito.getCurrentLinha();

            if (linha == null || linha.getHorario() == null) {
                // Sends a missing line or timetable to the placeholder texts below, the same as a
                // null favourite.
                throw new NullPointerException("Horario não encontrado");
            }

            // Takes the first time in the timetable's list, padded to two digits, so 5 becomes
            // "05"; an empty list throws and falls into the general catch.
            String minutes = String.format("%02d", linha.getHorario().getTempo().get(0));
            String pontoID = String.valueOf(favorito.getCodigoPonto());
            String nomePonto = favorito.getName();
            String codigo = linha.getCodigo();
            String nomeLinha = linha.getNome();

            mRootViews.setTextViewText(R.id.leftTime, minutes);
            mRootViews.setTextViewText(R.id.numLinha, codigo);
            mRootViews.setTextViewText(R.id.nomeLinha, nomeLinha);
            mRootViews.setTextViewText(R.id.numPonto, pontoID);
            mRootViews.setTextViewText(R.id.nomePonto, nomePonto);

        } catch (NullPointerException err) {
            mRootViews.setTextViewText(R.id.leftTime, "--");
            mRootViews.setTextViewText(R.id.numPonto, "----");
            mRootViews.setTextViewText(R.id.nomePonto, "--------------");
            mRootViews.setTextViewText(R.id.numLinha, "Erro ao Atualizar");
            mRootViews.setTextViewText(R.id.nomeLinha, "");
            return false;
        } catch (Exception err) {
            mRootViews.setTextViewText(R.id.leftTime, "--");
            mRootViews.setTextViewText(R.id.numPonto, "----");
            mRootViews.setTextViewText(R.id.nomePonto, "--------------");
            mRootViews.setTextViewText(R.id.numLinha, "Erro ao Atualizar");
            mRootViews.setTextViewText(R.id.nomeLinha, "");
            return false;
        } finally {
            // Runs on both success and failure, so the widget always gets either the fresh texts
            // or the placeholders.
            pushUpdate();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        super.onPostExecute(updated);

        Intent updateIntent = new Intent(mContext, Widget.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // Extras are ignored when PendingIntents are compared, so using the widget id as request
        // code keeps each widget's reload intent separate; FLAG_CANCEL_CURRENT replaces any
        // earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mAppWidgetId, updateIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mRootViews.setOnClickPendingIntent(R.id.reloadButton, pendingIntent);

        // Botão de configuração abre a WidgetConfigure
        Intent configIntent = new Intent(mContext, WidgetConfigure.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // NEW_TASK is needed because the activity is started from outside any activity.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent configPendingIntent = PendingIntent.getActivity(mContext, mAppWidgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRootViews.setOnClickPendingIntent(R.id.configureButton, configPendingIntent);

        if (!triggered) {
            mRootViews.setViewVisibility(R.id.loadingWidget, View.GONE);
        }
        // Pushed every time so the button handlers reach the widget even when doInBackground
        // returned early.
        pushUpdate();
    }

    private void pushUpdate() {
        AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
        manager.updateAppWidget(mAppWidgetId, mRootViews);
    }
}
