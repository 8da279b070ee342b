/*
 * Full-screen dialog for picking a bus stop that reuses the line search's layout but switches the
 * list between two adapters. ladpS holds the history list, and ladp is a cursor adapter whose
 * filter loads stops, optionally limited to one chosen line. With no text the list shows the
 * chosen line's stops, or else history, or else all stops, and typing always swaps in ladp and
 * filters it. While ladp filters, the list is dimmed and disabled until its data-change observer
 * restores it. A tapped stop, from history or a cursor row, is saved to history and passed to the
 * listener.
 */
package com.dordavik.gynbus.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteCursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.adapters.LastPontosAdapter;
import com.dordavik.gynbus.adapters.PontosCursorAdapter;
import com.dordavik.gynbus.data.SearchHelper;
import com.dordavik.gynbus.data.adapters.LinhasAdapter;
import com.dordavik.gynbus.data.adapters.PontosAdapter;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;

import java.util.ArrayList;

public class ActSearchPontos implements View.OnTouchListener, AdapterView.OnItemClickListener, TextWatcher, PontosCursorAdapter.OnStartFilter
{
    private PontoSelectedListener mListener;
    private static final String LOG_TAG = "ActSearchPontos";

    private Context context;
    private View popView;
    private TextView linfo;
    private ListView slist;
    private EditText input;
    private SearchHelper db;
    private PontosAdapter ldb;
    private LinhasAdapter linhasAdp;
    private ArrayList<Ponto> lastS;
    private ArrayList<Ponto> pontos;
    private LastPontosAdapter ladpS;
    private PontosCursorAdapter ladp;
    private Dialog window;
    private Toolbar toolbar;

    private Linha selectedLinha = null;

    /**
     * As in the line search, the context must be an Activity, since it is cast to one to get the
     * root view used as the inflation parent.
     */
    public ActSearchPontos(Context context)
    {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = ((Activity) context).getWindow().getDecorView().getRootView();
        popView   = inflater.inflate(R.layout.act_layout_search_linhas, (ViewGroup) view, false);

        toolbar   = (Toolbar) popView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        linfo = (TextView) popView.findViewById(R.id.sl_info);
        linfo.setText(R.string.last_search);

        input = (EditText) popView.findViewById(R.id.sl_input);
        input.setHint(R.string.tr_pontos_hint);
        input.addTextChangedListener(this);
        input.setOnTouchListener(this);
        input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_tip, 0);

        slist = (ListView)   popView.findViewById(R.id.sl_list);
        slist.setOnItemClickListener(this);
        slist.setEmptyView(popView.findViewById(R.id.emptyView));

        db     = new SearchHelper(this.context);
        ldb    = new PontosAdapter(this.context);
        linhasAdp = new LinhasAdapter(this.context);

        lastS  = db.getLastSearchedPontos();
        ladpS  = new LastPontosAdapter(this.context, lastS);
        // ladp serves every filtered view. ladpS is only swapped in for history and is never
        // filtered.
        ladp   = new PontosCursorAdapter(this.context, R.layout.layout_search_list, R.id.infoName);
        ladp.setOnStartFilterListener(this);

        // The observer is registered before the first load, so the data change from
        // loadBasePontos's first filter also re-enables the list. Together with onStartFilter it
        // forms the loading-state pair.
        ladp.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                slist.setEnabled(true);
                slist.setAlpha(1);
            }

        });

        loadBasePontos();

        window = new Dialog(this.context, R.style.AppTheme);
        window.setContentView(popView);
        if (window.getWindow() != null) {
            window.getWindow().getAttributes().windowAnimations = R.style.AppTheme_SlideAnimations;
            window.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_UP){
            EditText et = (EditText) v;
            // index 2 is the right compound drawable
            if(et.getCompoundDrawables()[2]!= null
                    && event.getX() >= (et.getWidth() - et.getCompoundDrawables()[2].getBounds().width())){

                v.playSoundEffect(SoundEffectConstants.CLICK);
                Log.d(LOG_TAG, "Clicked right drawable");

                if(input.getText().length() > 0){
                    clearInput();
                }else{
                    input.requestFocus();
                }
            }
        }
        return false;
    }

    private void clearInput()
    {
        input.clearFocus();
        input.getText().clear();
    }

    /** PUBLIC METHODS **/
    public void setLinha(Linha linha){
        selectedLinha = linha;
        this.loadBasePontos();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        window.setOnDismissListener(listener);
    }

    /**
     * Carrega a lista inicial de pontos
     */
    private void loadBasePontos(){
        // The line is set on every call, null included, so later filters from typing use the same
        // restriction as the base view.
        ladp.setLinha(selectedLinha);

        if (selectedLinha != null){
            linfo.setVisibility(View.VISIBLE);
            linfo.setText("Pontos para a linha " + selectedLinha.getCodigo());
            // An empty filter string loads the whole base set, here every stop of the line.
            ladp.getFilter().filter("");
            slist.setAdapter(ladp);
        }else{
            if (lastS != null && lastS.size() > 0){
                linfo.setVisibility(View.VISIBLE);
                linfo.setText(R.string.last_search);
                ladpS.setLastPontos(lastS);
                slist.setAdapter(ladpS);
            }else{
                linfo.setVisibility(View.GONE);
                ladp.getFilter().filter("");
                slist.setAdapter(ladp);
            }
        }
    }

    public void show(){
        window.show();
        input.requestFocus();
    }

    public void dismiss(){
        clearInput();
        window.dismiss();
    }


    /** interacao do usuario **/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, nothing happens. History rows are Ponto objects, while ladp rows
        // come back as a cursor that is read by column name. A stop built from a cursor row also
        // gets its lines loaded, so the listener gets the same shape as from history. Either way
        // the stop is stored before the listener is told.
        if(this.mListener != null){
            Log.i(LOG_TAG, "itemClick: " + parent.getItemAtPosition(position).getClass());
            if(parent.getItemAtPosition(position) instanceof Ponto){
                db.saveLastPonto((Ponto) parent.getItemAtPosition(position));
                this.mListener.onPontoSelected((Ponto) parent.getItemAtPosition(position));
            }else{
                Ponto ponto = new Ponto();
                SQLiteCursor cursor = (SQLiteCursor) parent.getItemAtPosition(position);
                ponto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                ponto.setCodigoPonto(cursor.getInt(cursor.getColumnIndex("codigoPonto")));
                ponto.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
                ponto.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                ponto.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));

                ponto.setLinhas(linhasAdp.getLinhasByPonto(ponto));
                db.saveLastPonto(ponto);
                this.mListener.onPontoSelected(ponto);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-empty text always moves the list to ladp, even from the history view, and hides the
        // header unless it names a line.
        if(s.length() > 0){
            input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bt_edittext_cross_white, 0);

            if (selectedLinha == null){
                linfo.setVisibility(View.GONE);
            }

            slist.setAdapter(ladp);
            ladp.getFilter().filter(s.toString());

        }else{
            // When no line is chosen and history exists, the history adapter returns with the list
            // it already holds. Otherwise an empty filter reloads ldap's base set.
            input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_tip, 0);

            Log.d(LOG_TAG, "Text changed < 1, reset to last");
            if (selectedLinha == null && lastS != null && lastS.size() > 0){
                linfo.setVisibility(View.VISIBLE);
                slist.setAdapter(ladpS);
            }else{
                ladp.getFilter().filter(s.toString());
            }
        }
    }

    /** EVENT LISTENER **/
    public interface PontoSelectedListener
    {
        void onPontoSelected(Ponto ponto);
    }

    public void setPontoSelectedListener(PontoSelectedListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onStartFilter()
    {
        Log.d("***SEARCH PONTOS ***", "onStartFilter() ----- Start Loading");
        slist.setEnabled(false);
        slist.setAlpha(0.3f);
    }
}
