/*
 * Lists the stops (Ponto) that SearchHelper keeps as recent searches, with an empty view when
 * there are none and an ad banner below. Tapping an entry opens PontoDetalhesActivity with that
 * stop as the "ponto" extra.
 */
package com.dordavik.gynbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.adapters.LastItemsAdapter;
import com.dordavik.gynbus.analytics.TrackedActionBarActivity;
import com.dordavik.gynbus.data.SearchHelper;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.util.AdUtils;

import java.util.ArrayList;

public class UltimasPesquisasActivity extends TrackedActionBarActivity implements AdapterView.OnItemClickListener {

    private SearchHelper searchHelper;
    /**
     * Starts as an empty list so the adapter still has data if loading the history fails.
     */
    private ArrayList<Ponto> lastItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultimas_pesquisas);

        // ACTIONBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // CARREGA ULTIMAS PESQUISAS
        searchHelper = new SearchHelper(this);

        // A failure reading the history is recorded with Crashlytics, and the list stays empty so
        // the empty view shows.
        try {
            lastItems = searchHelper.getLastSearchedItems();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        ListView pesquisas = findViewById(R.id.lastSearchesList);
        final LastItemsAdapter adapter = new LastItemsAdapter(this, lastItems);
        pesquisas.setAdapter(adapter);
        // The list displays emptyView whenever the adapter has no items.
        pesquisas.setEmptyView(findViewById(R.id.emptyView));
        pesquisas.setOnItemClickListener(this);

        AdUtils.addBanner(this, R.id.adConteiner, AdUtils.AdUnits.ROUTES_STOPS_SEARCH, 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is cast to Ponto, since the adapter is built from the Ponto history
        // list.
        Ponto ponto = (Ponto) parent.getItemAtPosition(position);

        showDetails(ponto);
    }

    private void showDetails(Ponto ponto) {

        Intent intent = new Intent(this, PontoDetalhesActivity.class);
        // Passing the stop as an extra lets the details screen open it directly.
        intent.putExtra("ponto", ponto);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
    public void onBackPressed() {
        // The transition is set after super.onBackPressed has asked to finish. If super throws
        // IllegalStateException, finish() is called directly.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
