/*
 * Full-screen dialog for picking a bus line by typing, built from one inflated layout with a
 * closing toolbar, a header, a search field and a list. With no text, the list shows a chosen
 * stop's lines, or else the search history, or else every line. Typing filters the current base
 * list through the adapter's filter, and emptying the field restores the base view. A tapped line
 * is saved to history and handed to the registered listener.
 */
package com.dordavik.gynbus.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dordavik.gynbus.adapters.LastLinhasAdapter;
import com.dordavik.gynbus.data.SearchHelper;
import com.dordavik.gynbus.data.adapters.LinhasAdapter;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;

import java.util.ArrayList;

public class ActSearchLinhas implements View.OnTouchListener, AdapterView.OnItemClickListener, TextWatcher {
    private LinhaSelectedListener mListener;
    private static final String LOG_TAG = "ActSearchLinhas";

    private Context context;
    private View popView;
    private TextView linfo;
    private ListView slist;
    private EditText input;
    private SearchHelper db;
    private LinhasAdapter ldb;
    private ArrayList<Linha> lastS;
    private LastLinhasAdapter ladp;
    private Dialog window;
    private ArrayList<Linha> allLinhas;
    private Toolbar toolbar;

    private Ponto selectedPonto = null;

    /**
     * The context must be an Activity because it is cast to one to reach the root view. That view
     * only serves as the inflation parent, with attachToRoot false, since the dialog owns the
     * layout.
     */
    public ActSearchLinhas(Context context){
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
        input.setHint(R.string.tr_linhas_hint);
        input.addTextChangedListener(this);
        input.setOnTouchListener(this);
        // The field starts with the search icon. onTextChanged swaps it for a cross while text is
        // present, and onTouch acts on whichever icon is shown.
        input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_tip, 0);

        slist = (ListView)   popView.findViewById(R.id.sl_list);
        slist.setOnItemClickListener(this);
        slist.setEmptyView(popView.findViewById(R.id.emptyView));

        db    = new SearchHelper(this.context);
        ldb   = new LinhasAdapter(this.context);

        lastS = db.getLastSearchedLinhas();
        allLinhas = ldb.getAllAutoComplete();

        // The adapter is seeded with history when any exists, otherwise with all lines. It must
        // exist before loadBaseLinhas, which only updates it.
        if (lastS != null && lastS.size() > 0){
            ladp  = new LastLinhasAdapter(this.context, lastS);
        }else{
            ladp  = new LastLinhasAdapter(this.context, allLinhas);
        }

        loadBaseLinhas();

        slist.setAdapter(ladp);

        window = new Dialog(this.context, R.style.AppTheme);
        window.setContentView(popView);
        if (window.getWindow() != null) {
            window.getWindow().getAttributes().windowAnimations = R.style.AppTheme_SlideAnimations;
            window.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * A finger lift within the right icon's width from the right edge counts as a press: for a 400
     * px field with a 48 px icon, x from 352 up qualifies. The cross clears the text and the
     * search icon focuses the field. Returning false lets the EditText still handle the touch.
     */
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

    /**
     * Clearing the text fires onTextChanged with an empty string, and that call resets the icon
     * and the list.
     */
    private void clearInput()
    {
        input.clearFocus();
        input.getText().clear();
    }

    /** PUBLIC METHODS **/
    public void setPonto(Ponto ponto){
        selectedPonto = ponto;
        this.loadBaseLinhas();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        window.setOnDismissListener(listener);
    }

    public void show(){
        window.show();
        input.requestFocus();
    }

    /**
     * Clearing first means the next show opens on the base list rather than an old filter.
     */
    public void dismiss(){
       clearInput();
       window.dismiss();
    }

    /** interacao do usuario **/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a tap does nothing, not even saving to history. With one, the line
        // is stored before the listener is told.
        if(this.mListener != null)
        {
            db.saveLastLinha((Linha) parent.getItemAtPosition(position));
            this.mListener.onLinhaSelected((Linha) parent.getItemAtPosition(position));
        }
    }

    /**
     * Picks the base list for three cases. A chosen stop gets a header with its code and name.
     * Otherwise non-empty history is shown under the last-search header. Otherwise the header is
     * hidden and all lines are forced in. allLinhas is also what later typing filters.
     */
    private void loadBaseLinhas(){
        if(selectedPonto != null){
            linfo.setVisibility(View.VISIBLE);
            linfo.setText("Linhas no ponto " + selectedPonto.getCodigoPonto() + "-" + selectedPonto.getName());
            allLinhas = ldb.getLinhasByPonto(selectedPonto);
            ladp.setForceAllLinhas(allLinhas);
        }else{
            allLinhas = ldb.getAllAutoComplete();
            if (lastS != null && lastS.size() > 0){
                linfo.setVisibility(View.VISIBLE);
                linfo.setText(R.string.last_search);
                ladp.setLastLinhas(lastS);
            }else{
                linfo.setVisibility(View.GONE);
                ladp.setForceAllLinhas(allLinhas);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The header stays only when it names a stop. allLinhas is handed over before filtering,
        // so after setPonto a search covers only that stop's lines.
        if(s.length() > 0){
            input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bt_edittext_cross_white, 0);
            Log.d(LOG_TAG, "Text changed > 1, show filter");
            if (selectedPonto == null){
                linfo.setVisibility(View.GONE);
            }
            ladp.setAllLinhas(allLinhas);
            Log.d(LOG_TAG, "Filter: "+s.toString());
            ladp.getFilter().filter(s.toString());
        }else{
            // History returns only when no stop is chosen and history is non-empty.
            input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_tip, 0);

            if (selectedPonto == null && lastS != null && lastS.size() > 0){
                Log.d(LOG_TAG, "Text changed < 1, reset to last");
                linfo.setVisibility(View.VISIBLE);
                ladp.setLastLinhas(lastS);
            }else{
                // With a stop or no history, an empty filter puts the base list back.
                ladp.getFilter().filter(s.toString());
            }
        }
    }

    /** EVENT LISTENER **/
    public interface LinhaSelectedListener
    {
        void onLinhaSelected(Linha linha);
    }

    /**
     * Only one listener is kept. A later call replaces it, and null makes item taps do nothing.
     */
    public void setLinhaSelectedListener(LinhaSelectedListener listener)
    {
        this.mListener = listener;
    }
}
