/*
 * Lets the user pick a bus line and a stop through two search dialogs, then opens the stop's
 * details for that line, and also lists recently searched stops. When a field gains focus,
 * onFocusChange opens the matching dialog. That dialog's selection callback fills the field, adds
 * a clear icon and calls proceedIfReady. Each pick narrows the other dialog: a line chosen first
 * is passed to the stop search, and a stop chosen first is passed to the line search. While only
 * one side is chosen, the other field's hint colour pulses. Once both are set, the stop is tagged
 * with the line, saved to the recent list and shown.
 */
package com.dordavik.gynbus.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.adapters.LastItemsAdapter;
import com.dordavik.gynbus.data.SearchHelper;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.util.ActivityHelper;
import com.dordavik.gynbus.util.AdUtils;
import com.dordavik.gynbus.widgets.ActSearchLinhas;
import com.dordavik.gynbus.widgets.ActSearchPontos;

import java.util.ArrayList;

public class LinhasPontosActivity extends AppCompatActivity implements
        DialogInterface.OnDismissListener, View.OnTouchListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener,
        ActSearchLinhas.LinhaSelectedListener,
        ActSearchPontos.PontoSelectedListener {

    public static final String LOG_TAG = "LinhasPontosActivity";

    private ListView lastSearches;

    private EditText lpLinha;
    private EditText lpPonto;

    private ActSearchLinhas searchLinha;
    private ActSearchPontos searchPonto;

    /**
     * Both stay null until chosen in their dialogs. proceedIfReady acts only when both are
     * non-null, and clearLinha and clearPonto reset them.
     */
    private Linha selectedLinha = null;
    private Ponto selectedPonto = null;
    /**
     * These pulse the hint colour of the stop field and the line field; the one running marks the
     * field that still needs a choice.
     */
    private ValueAnimator animatePontos;
    private ValueAnimator animateLinhas;

    private TextView linfo;
    private SearchHelper searchHelper;
    private ArrayList<Ponto> lastItems = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linhas_pontos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lastSearches = (ListView) findViewById(R.id.lastSearchesList);
        searchHelper = new SearchHelper(this);

        // If reading the saved items fails, the error goes to Crashlytics and the screen still
        // opens with an empty list.
        try {
            lastItems = searchHelper.getLastSearchedItems();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        linfo = (TextView) findViewById(R.id.linhaPontoListInfo);

        // The caption above the list is hidden while there is nothing to show; onResume makes it
        // visible once items exist.
        if (lastItems == null || lastItems.size() == 0) {
            lastItems = new ArrayList<>();
            linfo.setVisibility(View.GONE);
        }

        lastSearches.setAdapter(new LastItemsAdapter(this, lastItems));
        lastSearches.setOnItemClickListener(this);

        // Cria campos de formulário e seta
        lpLinha = (EditText) findViewById(R.id.lp_linha);
        lpPonto = (EditText) findViewById(R.id.lp_ponto);
        lpLinha.setOnTouchListener(this);
        lpPonto.setOnTouchListener(this);
        lpLinha.setOnFocusChangeListener(this);
        lpPonto.setOnFocusChangeListener(this);

        // Cria janelas dos campos de formulário escolhidos
        searchLinha = new ActSearchLinhas(this);
        searchLinha.setLinhaSelectedListener(this);
        searchLinha.setOnDismissListener(this);
        searchPonto = new ActSearchPontos(this);
        searchPonto.setPontoSelectedListener(this);
        searchPonto.setOnDismissListener(this);

        // Adiciona animação de transição de cores ao campo de pontos
        animatePontos = ObjectAnimator.ofInt(Color.WHITE, -8994356);
        animatePontos.setDuration(500);
        animatePontos.setRepeatCount(ObjectAnimator.INFINITE);
        animatePontos.setRepeatMode(ObjectAnimator.REVERSE);
        animatePontos.setEvaluator(new ArgbEvaluator());
        animatePontos.setInterpolator(new AccelerateInterpolator());
        animatePontos
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        lpPonto.setHintTextColor((Integer) animator
                                .getAnimatedValue());
                    }
                });

        // Adiciona animação de transição de cores ao campo de linha
        animateLinhas = ObjectAnimator.ofInt(Color.WHITE, -8994356);
        animateLinhas.setDuration(500);
        animateLinhas.setRepeatCount(ObjectAnimator.INFINITE);
        animateLinhas.setRepeatMode(ObjectAnimator.REVERSE);
        animateLinhas.setEvaluator(new ArgbEvaluator());
        animateLinhas.setInterpolator(new AccelerateInterpolator());
        animateLinhas
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        lpLinha.setHintTextColor((Integer) animator
                                .getAnimatedValue());
                    }
                });

        AdUtils.addBanner(this, R.id.adConteiner, AdUtils.AdUnits.ROUTES_STOPS, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both fields and both selections are reset on every resume, so returning from the details
        // screen starts a fresh pick. This also stops any pulse before the line pulse starts
        // below.
        clearLinha();
        clearPonto();

        // The list is reloaded on each resume, so a stop saved by proceedIfReady before details
        // opened shows up when the user comes back.
        lastItems = searchHelper.getLastSearchedItems();

        if (lastItems == null) {
            lastItems = new ArrayList<>();
        }

        // The caption is shown here once items exist; onCreate hides it when the first read finds
        // none.
        if (lastItems.size() > 0) {
            linfo.setVisibility(View.VISIBLE);
        }

        // The adapter set in onCreate is reused, and only its items are swapped.
        LastItemsAdapter a = (LastItemsAdapter) lastSearches.getAdapter();
        a.setItems(lastItems);

        // Inicia animação
        animateLinhas.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back navigation runs only while ActivityHelper.isRunning(this) is true. Otherwise the
        // press is ignored and no transition plays.
        if (ActivityHelper.isRunning(this)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ignore) {
                finish();
            }
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    // Ao tocar em um dos campos acessa o click handler
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // validação de click para consulta e limpar o formulario
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EditText et = (EditText) v;
            // Index 2 of getCompoundDrawables is the right-hand drawable. A field with no clear
            // icon yet lets the touch pass through to its normal handling.
            if (et.getCompoundDrawables()[2] == null)
                return false;

            // A tap counts as on the icon when its X within the field is inside the icon width of
            // the field's right edge.
            if (event.getX() >= (et.getWidth() - et.getCompoundDrawables()[2]
                    .getBounds().width())) {
                // Example: on a 600 px wide field with a 48 px wide icon, an ACTION_UP at X 560
                // clears the field, while one at X 500 does not.
                Log.d(LOG_TAG, "Clicked right drawable");

                switch (et.getId()) {
                    case R.id.lp_linha:
                        clearLinha();
                        break;
                    case R.id.lp_ponto:
                        clearPonto();
                        break;
                    default:
                        break;
                }

            }
            // Every ACTION_UP on a field that shows the icon is consumed here, whether or not it
            // hit the icon, so the field's own handling of that event is skipped.
            return true;
        }
        return false;
    }

    // Limpar campo de linha
    private void clearLinha() {
        clearFocus();

        selectedLinha = null;
        // Removing the line also removes it from the stop search, so stops are no longer limited
        // to it; a stop already chosen stays.
        searchPonto.setLinha(null);
        lpLinha.getText().clear();
        // Without the icon, onTouch lets taps on this field pass through until a new line is
        // picked.
        lpLinha.setCompoundDrawables(null, null, null, null);
        // This stops all pulses and resets both hint colours without starting a new pulse;
        // onResume or the next pick starts one again.
        stopAllAnimations();
    }

    // Limpar campo de ponto
    private void clearPonto() {
        clearFocus();

        selectedPonto = null;
        // Likewise, the cleared stop no longer limits the line search.
        searchLinha.setPonto(null);
        lpPonto.getText().clear();
        lpPonto.setCompoundDrawables(null, null, null, null);
        stopAllAnimations();
    }

    private void clearFocus() {
        lpPonto.clearFocus();
        lpLinha.clearFocus();
    }

    // Alterna por eventos de foco do campo
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.lp_linha:
                    Log.d(LOG_TAG, "Focus na linha");

                    // Exibir dialog para pesquisar por linhas
                    searchLinha.show();
                    // Focus is dropped right after the dialog opens, so the field can gain focus
                    // again and reopen the dialog on the next tap.
                    v.clearFocus();

                    break;
                case R.id.lp_ponto:
                    Log.d(LOG_TAG, "Focus no ponto");

                    // Exibir dialog para pesquisar por pontos
                    searchPonto.show();
                    v.clearFocus();

                    break;
                default:
                    break;
            }
        }

    }

    // Ao selecionar uma linha, setar uma propriedade e o campo, esconder
    // dialogo
    @Override
    public void onLinhaSelected(Linha linha) {
        selectedLinha = linha;
        if (selectedPonto == null) {
            // The line narrows the stop search only when no stop is chosen yet.
            searchPonto.setLinha(selectedLinha);
        }
        // Example: a line with code 123 and name Centro shows as "123 - Centro".
        lpLinha.setText(selectedLinha.getCodigo() + " - "
                + selectedLinha.getNome());
        lpLinha.clearFocus();
        // onTouch checks for this right-hand cross drawable before it offers clearing.
        lpLinha.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.bt_edittext_cross_white, 0);
        searchLinha.dismiss();
        proceedIfReady();
    }

    // ao selecionar uma ponto, setar uma propriedade e o campo, esconder
    // dialogo
    @Override
    public void onPontoSelected(Ponto ponto) {
        selectedPonto = ponto;
        if (selectedLinha == null) {
            searchLinha.setPonto(selectedPonto);
        }
        lpPonto.setText(selectedPonto.getCodigoPonto() + " - " + selectedPonto.getName());
        lpPonto.clearFocus();
        lpPonto.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.bt_edittext_cross_white, 0);
        searchPonto.dismiss();
        proceedIfReady();
    }

    /**
     * With both chosen it stops the pulses and opens details. Otherwise it pulses the field that
     * still needs input.
     */
    private void proceedIfReady() {
        if (selectedLinha != null && selectedPonto != null) {
            stopAllAnimations();
            // The line is written onto the stop object before it is saved and passed on, so both
            // searchHelper and the details screen get a stop that carries it.
            selectedPonto.setCurrentLinha(selectedLinha);
            selectedPonto.setCodigoLinha(selectedLinha.getCodigo());

            try {
                // A failed save is only reported to Crashlytics; the details screen opens anyway.
                searchHelper.saveLastItem(selectedPonto);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            showDetails(selectedPonto);
        } else if (selectedLinha != null) {
            animatePontos.start();
        } else {
            animateLinhas.start();
        }
    }

    // Para todas as animações de campo, limpa a cor do mesmo
    private void stopAllAnimations() {
        // Both animators are ended and cancelled, then the hint colours are set explicitly so
        // neither field keeps a mid-pulse colour.
        animateLinhas.end();
        animateLinhas.cancel();
        animatePontos.end();
        animatePontos.cancel();
        lpLinha.setHintTextColor(-8994356);
        lpPonto.setHintTextColor(-8994356);

    }

    private void showDetails(Ponto p) {

        Intent i = new Intent(this, PontoDetalhesActivity.class);
        // The stop is passed as the "ponto" extra, which putExtra accepts only because Ponto is
        // Serializable or Parcelable.
        i.putExtra("ponto", p);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Ao escolher um ponto da lista de últimos pontos acessados..
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // An item from the recent list opens directly; the current selections are not touched and
        // nothing is saved again.
        showDetails((Ponto) parent.getItemAtPosition(position));
    }

    // Ao fechar janela de pesquisa para com o foco
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing either dialog without a pick leaves no field focused, so the next tap gains
        // focus and opens the dialog again.
        clearFocus();
    }

}
