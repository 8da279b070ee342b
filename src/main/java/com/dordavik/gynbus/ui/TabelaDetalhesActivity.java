/*
 * Shows the timetable of one bus line, taken from the "linha" intent extra, in a list with pinned
 * section headers. onCreate checks connectivity first. Offline, it shows an alert that cannot be
 * cancelled and whose button closes the screen. Online with a line, it shows the line's code and
 * name, starts LoadTimeTableTask and runs the app routines; with no line it simply finishes. The
 * task's result is stored and bound through a PinnedAdapter, and onDestroy cancels a load still
 * running.
 */
package com.dordavik.gynbus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.adapters.PinnedAdapter;
import com.dordavik.gynbus.analytics.TrackedActionBarActivity;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.TimeTableItem;
import com.dordavik.gynbus.online.RoutineManager;
import com.dordavik.gynbus.tasks.LoadTimeTableTask;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.Network;
import com.dordavik.gynbus.widgets.PinnedSectionListView;

import java.util.List;

public class TabelaDetalhesActivity extends TrackedActionBarActivity {
    /**
     * Kept so onPause can dismiss the offline alert.
     */
    private AlertDialog alertDialog;

    /**
     * Held so onDestroy can cancel a load still in progress.
     */
    private LoadTimeTableTask timeTableTask;

    private final static String LOG_TAG = TabelaDetalhesActivity.class.getSimpleName();

    // INFOS DE LINHAS
    private TextView linhaInfo;
    private Linha linha = null;

    private List<TimeTableItem> pinnedItems;
    private PinnedSectionListView pinnedSectionListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabela_detalhes_pinned);

        // ACTIONBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linhaInfo = findViewById(R.id.tabela_linha_info);

        pinnedSectionListView = findViewById(R.id.pinnedList);
        pinnedSectionListView.setShadowVisible(false);
        pinnedSectionListView.setVerticalFadingEdgeEnabled(false);

        // INFO DE LINHA
        try {
            // With no extras at all, getExtras() returns null and the resulting
            // NullPointerException is caught below; a missing key just yields null. Both cases
            // lead to finish() further down.
            linha = (Linha) this.getIntent().getExtras().getSerializable("linha");
        } catch (NullPointerException e) {
            linha = null;
            Log.wtf(LOG_TAG, "Linha não foi definido");
        }

        // Com conexão, exibe lista de horários do servidor GYNBUS
        if (!Network.isConnected()) {
            // setCancelable(false) means back cannot dismiss this alert; only its button can, and
            // that button finishes the activity.
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Internet")
                    .setMessage("Você não está conectado a internet. Conecte-se e tente novamente")
                    .setCancelable(false)
                    .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            alertDialog.show();
        } else if (linha != null) {
            // Exibe informações de linha
            linhaInfo.setText(linha.getCodigo() + " - " + linha.getNome());
            loadTabela();
            RoutineManager.runRoutinesOn(this);
        } else
            finish();
    }

    private void populateListView() {

        PinnedAdapter adapter = new PinnedAdapter(this, pinnedItems);
        pinnedSectionListView.setAdapter(adapter);
    }

    private void loadTabela() {
        // The override keeps the task's own post-execute work through super, then stores the items
        // and rebuilds the list from them.
        this.timeTableTask = new LoadTimeTableTask(this, linha) {
            @Override
            protected void onPostExecute(List<TimeTableItem> timeTableItems) {
                super.onPostExecute(timeTableItems);
                pinnedItems = timeTableItems;
                populateListView();
            }
        };
        this.timeTableTask.execute();
    }

    /**
     * Limpa recursos da activity
     */
    @Override
    protected void onPause() {
        super.onPause();
        RoutineManager.removeNotifications(this);
        RoutineManager.removeNotifications(this);
        Commons.hideNotification();
        dismissAlertDialog();
    }

    private void dismissAlertDialog() {
        try {
            // The field is nulled after dismissal so a later pause skips it; any exception while
            // dismissing is printed and not rethrown.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a timetable load that is still running when the screen is destroyed.
        if (this.timeTableTask != null)
            this.timeTableTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The slide-back transition is requested before super finishes; an IllegalStateException
        // from super falls back to finish().
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
    }
}
