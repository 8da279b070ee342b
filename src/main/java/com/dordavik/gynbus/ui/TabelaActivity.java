/*
 * Lists bus lines (Linha) for search. The list first shows lines from SearchHelper's search
 * history, or all autocomplete lines when there is no history. Typing switches the adapter to the
 * full set and filters it by the text; clearing the text restores the history or an unfiltered
 * list. The input's right-hand drawable is a search hint, and becomes a clear button once text
 * exists, with taps on it handled in onTouch. Choosing a line saves it to history and opens
 * TabelaDetalhesActivity with the line as the "linha" extra.
 */
package com.dordavik.gynbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.adapters.LastLinhasAdapter;
import com.dordavik.gynbus.analytics.TrackedActionBarActivity;
import com.dordavik.gynbus.data.SearchHelper;
import com.dordavik.gynbus.data.adapters.LinhasAdapter;
import com.dordavik.gynbus.models.Linha;

import java.util.ArrayList;

public class TabelaActivity extends TrackedActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, TextWatcher {
    // LISTVIEW
    private ListView slist;
    private EditText input;
    private TextView linfo;
    /**
     * allLinhas is the full autocomplete set; lastS is the search history and may be null or
     * empty.
     */
    private ArrayList<Linha> allLinhas, lastS;
    private SearchHelper db;
    private LinhasAdapter ldb;

    // DEBUG INFO
    private final static String LOG_TAG = TabelaActivity.class.getSimpleName();
    /**
     * One adapter serves both modes, switched between history and full list with setLastLinhas and
     * setAllLinhas.
     */
    private LastLinhasAdapter ladp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabela);

        // ACTIONBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linfo = findViewById(R.id.sl_info);
        input = findViewById(R.id.sl_input);

        input.setHint(R.string.tr_linhas_hint);

        input.addTextChangedListener(this);
        input.setOnTouchListener(this);

        input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_tip, 0);

        slist = findViewById(R.id.sl_list);
        slist.setOnItemClickListener(this);

        db = new SearchHelper(this);
        ldb = new LinhasAdapter(this);

        lastS = db.getLastSearchedLinhas();

        allLinhas = ldb.getAllAutoComplete();

        // Without history the info label is hidden, because the list shows every line instead.
        if (lastS != null && lastS.size() > 0) {
            ladp = new LastLinhasAdapter(this, lastS);
        } else {
            linfo.setVisibility(View.GONE);
            ladp = new LastLinhasAdapter(this, allLinhas);
        }
        slist.setAdapter(ladp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so unmatched menu ids are also reported as handled.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Linha item = (Linha) parent.getItemAtPosition(pos);

        // MANDA PRA DADOS
        db.saveLastLinha(item);

        // The chosen line is already saved to history; passing it as an extra lets the details
        // screen read it back with getSerializable.
        Intent intent = new Intent(this, TabelaDetalhesActivity.class);
        intent.putExtra("linha", item);
        startActivity(intent);
        // The forward slide transition is applied right after the new activity starts.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on finger-up, so a single tap clears or focuses once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap counts as on the right drawable when x reaches width minus drawable width; for
            // a 400 px field with a 48 px icon, any x of 352 or more qualifies.
            EditText editText = (EditText) v;
            // first check if there are drawables on the right
            if (editText.getCompoundDrawables()[2] != null) {
                // if the touch event was within the the bounds of the drawable
                if (event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[2].getBounds().width())) {
                    // play standard sound to indicate button press for accessibility
                    v.playSoundEffect(SoundEffectConstants.CLICK);

                    // if there is text in the editText field then clear it, otherwise
                    // give the field focus
                    Log.d(LOG_TAG, "Clicked right drawable");
                    if (this.input.getText().length() > 0) {
                        this.input.getText().clear();
                    } else {
                        this.input.requestFocus();
                    }

                    // Returning false leaves the touch unconsumed, so the EditText still runs its
                    // own touch handling.
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text shows the cross icon, hides the history label and filters the full
        // list; typing "1" then "10" refilters all lines with "10".
        if (s.length() > 0) {
            this.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bt_edittext_cross_white, 0);
            Log.d(LOG_TAG, "Text changed > 1, show filter");

            linfo.setVisibility(View.GONE);
            // Setting the full list before filtering ensures the filter searches all lines even
            // when the history was being shown.
            ladp.setAllLinhas(allLinhas);

            Log.d(LOG_TAG, "Filter: " + s.toString());
            ladp.getFilter().filter(s.toString());

        } else {
            this.input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_tip, 0);
            // Empty text shows the history again if there is any; otherwise the filter is reset
            // with an empty string to list everything.
            if (lastS != null && lastS.size() > 0) {
                Log.d(LOG_TAG, "Text changed < 1, reset to last");
                linfo.setVisibility(View.VISIBLE);
                ladp.setLastLinhas(lastS);
            } else {
                ladp.getFilter().filter("");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fake_home_as_up:
                onBackPressed();
                break;
        }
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
