/*
 * Shows arrival details for one bus stop passed in the launching intent as a serializable "ponto"
 * extra: the current line, the minutes until the next and the following bus, and the other lines
 * serving the stop. loadData runs a LoadPontoDetalhesTask on selectedPonto, and its result is
 * merged and handed to populateElements. That method fills the views, replaces selectedPonto,
 * rebuilds the other-lines list and restarts the circle timer, which reloads roughly every minute.
 * Picking another line from either list rewrites the current line and favourite id of
 * selectedPonto and reloads. The favourite buttons save or remove a Favorito through background
 * tasks, and isRunningAction lets only one of them run at a time.
 */
package com.dordavik.gynbus.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdSize;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.adapters.ListOutrasLinhasAdapter;
import com.dordavik.gynbus.analytics.TrackedActionBarActivity;
import com.dordavik.gynbus.data.SearchHelper;
import com.dordavik.gynbus.manager.UVibratorManager;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.online.RoutineManager;
import com.dordavik.gynbus.tasks.LoadPontoDetalhesTask;
import com.dordavik.gynbus.tasks.RemoveFavoritoTask;
import com.dordavik.gynbus.tasks.SaveFavoritoTask;
import com.dordavik.gynbus.util.ActivityHelper;
import com.dordavik.gynbus.util.AdUtils;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.Network;
import com.dordavik.gynbus.util.UserHelper;
import com.dordavik.gynbus.widgets.DetalhesRoundCounter;
import com.dordavik.gynbus.widgets.ExpandedListView;
import com.dordavik.gynbus.widgets.RobotoLightTextView;
import com.dordavik.gynbus.widgets.UHorizontalListView;

import java.util.ArrayList;

/**
 * Also acts as the item click listener for UHorizontalListView; see onItemClick, which mirrors the
 * vertical list's handler.
 */
public class PontoDetalhesActivity extends TrackedActionBarActivity implements UHorizontalListView.OnItemClickListener {

    private final static String LOG_TAG = PontoDetalhesActivity.class.getSimpleName();
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.nomeLinha)
    TextView nomeLinha;
    @BindView(R.id.numLinha)
    TextView numLinha;
    @BindView(R.id.numCurrentPonto)
    TextView numCurrentPonto;
    @BindView(R.id.nomeCurrentPonto)
    TextView nomeCurrentPonto;
    @BindView(R.id.listOutrasLinhas)
    ExpandedListView listOutrasLinhas;
    @BindView(R.id.rowOutros)
    RelativeLayout rowOutros;
    @BindView(R.id.detalhe_circulo)
    DetalhesRoundCounter detalheCirculo;
    @BindView(R.id.minutosFaltantes)
    RobotoLightTextView minutosFaltantes;
    @BindView(R.id.minutosFaltantesLabel)
    TextView minutosFaltantesLabel;
    @BindView(R.id.progress_bar)
    ContentLoadingProgressBar progressBar;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;
    @BindView(R.id.btFavStateActive)
    ImageButton btFavStateActive;
    @BindView(R.id.btFavStateInactive)
    ImageButton btFavStateInactive;
    @BindView(R.id.nextTime)
    TextView nextTime;
    /**
     * The stop on screen. It starts as the intent extra, is replaced by each loaded result in
     * populateElements, and is changed in place when the user picks another line.
     */
    private Ponto selectedPonto;
    private Menu menu;
    private ListOutrasLinhasAdapter outrasLinhasAdapter;
    private SearchHelper dbh;
    private MenuItem refresh;
    private AlertDialog alertDialog;
    private LoadPontoDetalhesTask mDetalhesTask;
    private SaveFavoritoTask mSaveFavoritoTask;
    private RemoveFavoritoTask mRemoveFavoritoTask;

    private Thread timerThread;

    /**
     * Runnable that ticks the countdown circle, posted on handler every 200 ms. It is kept in a
     * field so setupTimers can remove the pending post before it starts a new one.
     */
    Thread circleTimer;
    /**
     * Built during activity construction on the main thread, so posted work runs on the main
     * looper and may touch views. onDestroy clears everything queued on it.
     */
    private Handler handler = new Handler();

    /**
     * True while a save or remove favourite task is in flight. Both favourite click handlers
     * ignore taps until that task's onPostExecute sets it back to false.
     */
    private Boolean isRunningAction = false;

    /**
     * Circle ticks since the last automatic reload. setupTimers leaves it as it is, so a reload
     * does not restart the count.
     */
    private int elapsed = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ponto_detalhes);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no extras, getExtras() returns null and the cast line throws; that case falls
        // through to the same redirect as a missing "ponto".
        try {
            selectedPonto = (Ponto) getIntent().getExtras().getSerializable("ponto");
        } catch (NullPointerException ignored) {
            selectedPonto = null;
        }

        // Without a stop there is nothing to show, so the user is sent back to InicioActivity
        // (CLEAR_TOP drops the stack above it). The return skips all setup below.
        if (selectedPonto == null) {
            Intent intent = new Intent(this, InicioActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData(true);
                    }
                }
        );

        swiperefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));

        // Only the scroll callback matters here: pull-to-refresh must not steal a downward drag
        // while the list is scrolled away from its top.
        listOutrasLinhas.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount
            ) {
                boolean enable = false;
                // With no children yet the swipe state is left as it was; otherwise swiping is
                // enabled only while item 0 is the first visible row.
                if (listOutrasLinhas.getChildAt(0) != null) {
                    enable = firstVisibleItem == 0;
                    swiperefresh.setEnabled(enable);
                }
            }
        });

        dbh = new SearchHelper(this);

        RoutineManager.runRoutinesOn(this);

        // Counts every opening of this screen, including ones that end in a failed load.
        increaseScheduleView();

        // The first load happens only when online, deferred 100 ms on a separate Handler. Offline,
        // nothing loads until the user swipes to refresh.
        if (Network.isConnected()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadData(false);
                }

            }, 100);
        }

        AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, 320);
        LinearLayout adConteiner = findViewById(R.id.adConteiner);
        // Stops the ad views inside the container from taking focus.
        adConteiner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        AdUtils.addBanner(this, R.id.adConteiner, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", AdSize.MEDIUM_RECTANGLE, 1000);
    }

    /**
     * Increments the "schedules_views" counter in default preferences. A missing key reads as 0,
     * so the first visit stores 1.
     */
    private void increaseScheduleView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int schedulesViews = prefs.getInt("schedules_views", 0);
        prefs.edit().putInt("schedules_views", schedulesViews + 1).apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds the other-lines list from selectedPonto, so it must run after populateElements has
     * stored the loaded stop. A null or empty list returns early and leaves rowOutros as it was.
     */
    private void setupOutrosOnibus() {

        ArrayList<Linha> outrasLinhas = selectedPonto.getOutrasLinhas();

        if (outrasLinhas == null || outrasLinhas.size() <= 0) {
            return;
        }

        try {
            Log.v(LOG_TAG, "Total de Linhas - " + outrasLinhas.size());
            // A new adapter is built on every reload, so the list always reflects the latest
            // loaded stop.
            outrasLinhasAdapter = new ListOutrasLinhasAdapter(this,
                    outrasLinhas, R.layout.outras_linhas_item_vertical_new);

            if (outrasLinhasAdapter.getCount() > 0) {
                listOutrasLinhas.setAdapter(outrasLinhasAdapter);
                listOutrasLinhas
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                                Adapter ad = av.getAdapter();

                                UVibratorManager.vibrate(getApplicationContext());

                                Linha item = (Linha) ad.getItem(i);
                                // Switching lines changes the code, the current Linha and the
                                // favourite id together. The id is looked up in the local database
                                // for the new stop and line pair, so the favourite button matches
                                // after the reload.
                                selectedPonto.setCodigoLinha(item.getCodigo());
                                selectedPonto.setCurrentLinha(item);
                                selectedPonto.setFavId(dbh.getPontoLinhaFavoriteId(selectedPonto));

                                loadData(false);
                            }

                        });
            } else {
                rowOutros.setVisibility(View.GONE);
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }

    /**
     * Hides the swipe spinner and shows the progress bar, then loads details for the current
     * selectedPonto. The result reaches the views through populateElements, or through a retry
     * dialog on failure.
     */
    private void loadData(boolean showRefreshBar) {
        swiperefresh.setRefreshing(false);
        progressBar.show();

        mDetalhesTask = new LoadPontoDetalhesTask(this, showRefreshBar) {
            @Override
            protected void onPostExecute(Ponto ponto) {
                super.onPostExecute(ponto);

                progressBar.hide();

                try {

                    // A missing stop or missing schedules is turned into a NullPointerException so
                    // it shares one error path with any NPE thrown by merging or populating.
                    if (ponto == null || ponto.getHorarios() == null) {
                        throw new NullPointerException();
                    }

                    ponto.mergeLinhasHorarios();

                    populateElements(ponto);
                } catch (NullPointerException npe) {
                    // The dialog is built only while the activity is running, and any earlier
                    // dialog is dismissed first so two never stack. Failures of show() itself are
                    // swallowed.
                    if (ActivityHelper.isRunning(PontoDetalhesActivity.this)) {
                        dismissAlertDialog();

                        alertDialog = new AlertDialog.Builder(PontoDetalhesActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(R.string.title_alert)
                                .setMessage(R.string.horarios_not_found)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismissAlertDialog();
                                    }
                                })
                                .setPositiveButton("Tentar Novamente", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismissAlertDialog();
                                        // Retry reloads without the refresh bar, the same way the
                                        // automatic timer does.
                                        loadData(false);
                                    }
                                })
                                .create();

                        try {
                            alertDialog.show();
                        } catch (Exception ignored) {
                        }
                    }

                }

                // Runs after both success and failure.
                nomeLinha.setSelected(true);
            }
        };
        mDetalhesTask.execute(selectedPonto);

    }

    /**
     * Cancels whichever tasks were started so their callbacks don't touch views after destruction.
     * Removing all handler callbacks also stops the circle timer loop.
     */
    @Override
    protected void onDestroy() {

        if (mDetalhesTask != null) {
            mDetalhesTask.cancel(true);
        }

        if (mSaveFavoritoTask != null) {
            mSaveFavoritoTask.cancel(true);
        }

        if (mRemoveFavoritoTask != null) {
            mRemoveFavoritoTask.cancel(true);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    /**
     * Fills the views from a loaded stop, then stores it as selectedPonto, rebuilds the
     * other-lines list and restarts the timer, in that order. The try covers only the view
     * filling, so a bad field still lets the rest run.
     */
    @SuppressLint("DefaultLocale")
    private void populateElements(Ponto ponto) {
        try {
            Linha linhaDetalhes = ponto.getCurrentLinha();

            toolbar.setTitle(ponto.getName());

            if (linhaDetalhes != null) {
                numLinha.setText(linhaDetalhes.getCodigo());
                nomeLinha.setText(linhaDetalhes.getNome().toUpperCase());
            }

            numCurrentPonto.setText(ponto.getCodigoPonto().toString());
            nomeCurrentPonto.setText(ponto.getName().toUpperCase());
            nomeCurrentPonto.setContentDescription(ponto.getName());

            // A favourite id that is null or 0 means "not a favourite". Any other value shows the
            // filled star and hides the empty one.
            if (ponto.getFavId() != null && ponto.getFavId() != 0) {
                Log.v(LOG_TAG, "FavID Must be diferent 0 or null: " + ponto.getFavId());
                btFavStateActive.setVisibility(View.VISIBLE);
                btFavStateInactive.setVisibility(View.GONE);
            } else {
                Log.v(LOG_TAG, "FavID Must be 0 or null: " + ponto.getFavId());
                btFavStateInactive.setVisibility(View.VISIBLE);
                btFavStateActive.setVisibility(View.GONE);
            }

            // Placeholders shown when the current line has no schedule; they are overwritten just
            // below when one exists.
            minutosFaltantes.setText("00");
            minutosFaltantesLabel.setText("");
            nextTime.setText(" ... ");
            minutosFaltantes.setContentDescription("Horário não informado");

            if (linhaDetalhes != null && linhaDetalhes.getHorario() != null) {
                // getTempo() holds minutes until arrival: index 0 for the next bus, index 1 for
                // the following one. %02d pads them, e.g. [3, 17] gives "03" and "17 MINUTOS". A
                // list shorter than two throws into the catch below after the first value is
                // already set.
                String minute = String.format("%02d", linhaDetalhes.getHorario().getTempo().get(0));

                minutosFaltantes.setText(minute);
                minutosFaltantesLabel.setText("MINUTOS");
                minutosFaltantes.setContentDescription(minute + " minutos restantes");

                // A schedule that is not real-time gets the approximate label instead of plain
                // minutes.
                if (!linhaDetalhes.getHorario().isTempoReal()) {
                    minutosFaltantesLabel.setText("MIN *APRÓX.");
                }

                String nextMinute = String.format("%02d", linhaDetalhes.getHorario().getTempo().get(1));
                // A following time of 0 formats as "00" and is treated as absent, so nextTime
                // keeps its " ... " placeholder.
                if (!nextMinute.contentEquals("00")) {
                    nextTime.setText(nextMinute + " MINUTOS");
                    minutosFaltantes.setContentDescription(minute + " minutos para o próximo");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        selectedPonto = ponto;

        setupOutrosOnibus();

        setupTimers();

        Log.v(LOG_TAG, "Informações do Ponto Carregadas");

        // Clears any action view on the refresh item when one is set.
        if (refresh != null) {
            refresh.setActionView(null);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true. Unknown ids go to the superclass, which decides the result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_contact:
                Commons.goTo(this, ContatoActivity.class);
                break;
            case R.id.menu_options:
                Commons.goTo(this, ConfiguracoesActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);

        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Notifications are cleared while the screen is not in the foreground.
        RoutineManager.removeNotifications(this);
        RoutineManager.removeNotifications(this);

        Commons.hideNotification();

        // The dialog is dismissed on pause so it doesn't outlive the window.
        dismissAlertDialog();
    }

    /**
     * Dismisses the error dialog if it is showing and drops the reference. Exceptions from
     * dismissing are only printed.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Restarts the countdown loop, removing the pending post first so repeated calls after each
     * reload keep a single loop. Each tick advances the circle by one, and once elapsed passes 300
     * it resets and reloads. At 200 ms per tick that is 301 ticks, about 60.2 seconds.
     */
    public void setupTimers() {
        handler.removeCallbacks(circleTimer);
        circleTimer = new Thread() {
            @Override
            public void run() {
                detalheCirculo.setElapsed(elapsed);
                elapsed += 1;
                if (elapsed > 300) {
                    elapsed = 0;
                    loadData(false);
                }
                // The runnable reposts itself, so the loop lasts until removeCallbacks here or the
                // handler clear in onDestroy.
                handler.postDelayed(this, 200);
            }
        };
        handler.postDelayed(circleTimer, 200);
    }

    /**
     * Horizontal list counterpart of the vertical list's click handler. It sets the current line,
     * its code and the favourite id from the database, then reloads.
     */
    @Override
    public void onItemClick(Adapter a, View v, int position, long id) {
        UVibratorManager.vibrate(getApplicationContext());

        Linha item = (Linha) a.getItem(position);
        selectedPonto.setCurrentLinha(item);
        selectedPonto.setCodigoLinha(item.getCodigo());
        selectedPonto.setFavId(dbh.getPontoLinhaFavoriteId(selectedPonto));

        loadData(false);
    }

    @Override
    public void onBackPressed() {

        // Back is handled only while the activity is running. If the superclass throws
        // IllegalStateException, finish() closes the screen instead, and the slide animation plays
        // either way.
        if (ActivityHelper.isRunning(this)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                finish();
            }

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }

    @OnClick(R.id.btn_tabela)
    public void onBtnTabelaClicked() {
        UVibratorManager.vibrate(getApplicationContext());

        // Does nothing when no current line is set.
        Linha linhaDetalhes = selectedPonto.getCurrentLinha();

        if (linhaDetalhes != null) {
            Intent i = new Intent(this, TabelaDetalhesActivity.class);
            // A fresh Linha carrying only the code and name is sent, rather than the current one
            // with its schedule data.
            Linha toSend = new Linha();
            toSend.setCodigo(linhaDetalhes.getCodigo());
            toSend.setNome(linhaDetalhes.getNome());
            i.putExtra("linha", toSend);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

    }

    @OnClick(R.id.visao_rua_btn)
    public void onVisaoRuaBtnClicked() {
        UVibratorManager.vibrate(getApplicationContext());

        Log.d("VISAO_RUA", "Visão rua icon clicked");
        // Opens a maps URL built from the stop's latitude and longitude with ACTION_VIEW. If no
        // app can handle it, the exception is ignored and nothing happens.
        try {
            String uri = "http://maps.google.com/maps?q=&layer=c&cbll="
                    + selectedPonto.getLatitude() + "," + selectedPonto.getLongitude();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
        }
    }

    /**
     * Tapping the filled star removes the favourite for this stop and current line, identified by
     * the stored favourite id.
     */
    @OnClick(R.id.btFavStateActive)
    public void onBtFavStateActiveClicked() {

        if (isRunningAction || selectedPonto == null) {
            return;
        }

        isRunningAction = true;

        Favorito fav = new Favorito();
        fav.setId(selectedPonto.getFavId());
        fav.setCodigoPonto(selectedPonto.getCodigoPonto());
        fav.setCustomName(selectedPonto.toString());

        if (selectedPonto.getCurrentLinha() != null) {
            fav.setCodigoLinha(selectedPonto.getCurrentLinha().getCodigo());
        }

        // Sync is 0 for a guest and set to 1 below for a logged-in user; the task is started the
        // same way in both cases.
        fav.setSync(0);

        mRemoveFavoritoTask = new RemoveFavoritoTask(this) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Re-enables both favourite buttons once removal finishes, whatever the result.
                isRunningAction = false;
            }
        };

        if (UserHelper.getInstance(this).isLoggedIn()) {
            dismissAlertDialog();
            fav.setSync(1);
            mRemoveFavoritoTask.execute(fav);
        } else {
            mRemoveFavoritoTask.execute(fav);
        }

        // The buttons flip at once, before the task completes.
        btFavStateInactive.setVisibility(View.VISIBLE);
        btFavStateActive.setVisibility(View.GONE);
    }

    /**
     * Tapping the empty star saves this stop and current line as a favourite with a view count of
     * 1.
     */
    @OnClick(R.id.btFavStateInactive)
    public void onBtFavStateInactiveClicked() {
        if (isRunningAction || selectedPonto == null) {
            return;
        }

        isRunningAction = true;

        Favorito fav = new Favorito();
        fav.setCountViews(1);
        fav.setCodigoPonto(selectedPonto.getCodigoPonto());
        fav.setCustomName(selectedPonto.toString());

        if (selectedPonto.getCurrentLinha() != null) {
            fav.setCodigoLinha(selectedPonto.getCurrentLinha().getCodigo());
        }

        fav.setSync(0);

        mSaveFavoritoTask = new SaveFavoritoTask(this) {
            @Override
            protected void onPostExecute(Integer favId) {
                super.onPostExecute(favId);
                // Stores the id returned by the save so a later tap on the filled star removes the
                // right record.
                selectedPonto.setFavId(favId);
                isRunningAction = false;
            }
        };

        if (UserHelper.getInstance(this).isLoggedIn()) {
            dismissAlertDialog();
            fav.setSync(1);
            mSaveFavoritoTask.execute(fav);
        } else {
            mSaveFavoritoTask.execute(fav);
        }

        // As with removal, the visible state changes straight away, while isRunningAction blocks
        // further taps until the save finishes.
        btFavStateInactive.setVisibility(View.GONE);
        btFavStateActive.setVisibility(View.VISIBLE);
    }

}
