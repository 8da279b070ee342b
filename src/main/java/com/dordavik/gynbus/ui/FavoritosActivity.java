/*
 * Shows the favorites stored in the local database in a list and opens PontoDetalhesActivity for a
 * tapped entry. onCreate sets up the list, its empty view and a banner ad. onStart reloads the
 * favorites each time the screen becomes visible, so changes made on other screens show up on
 * return. The progress and alert dialog fields are handed to ListFavoritosAdapter and dismissed in
 * onPause if still showing.
 */
package com.dordavik.gynbus.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.adapters.ListFavoritosAdapter;
import com.dordavik.gynbus.analytics.TrackedActionBarActivity;
import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.manager.UVibratorManager;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.online.RoutineManager;
import com.dordavik.gynbus.util.ActivityHelper;
import com.dordavik.gynbus.util.AdUtils;
import com.dordavik.gynbus.util.Commons;

import java.util.ArrayList;

public class FavoritosActivity extends TrackedActionBarActivity implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "FavoritosActivity";

    private FavoritosAdapter favDbAdapter;
    private ListFavoritosAdapter favoritosAdapter;
    private ListView lv;
    private Menu menu;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos);
        // Created once and shared with each ListFavoritosAdapter built in setupFavoritos, so
        // onPause can dismiss it whichever adapter showed it.
        progressDialog = new ProgressDialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View emptyView = findViewById(R.id.emptyView);
        lv = (ListView) findViewById(R.id.favListView);

        // The empty view appears whenever the adapter has no rows, or before any adapter is set.
        lv.setEmptyView(emptyView);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(this);

        RoutineManager.runRoutinesOn(this);

        AdUtils.addBanner(this, R.id.adConteiner, AdUtils.AdUnits.FAVORITES, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupFavoritos();
    }

    private void setupFavoritos() {
        // A new database adapter and list adapter are built on each call, so the list always
        // reflects the current database content.
        favDbAdapter = new FavoritosAdapter(this);
        ArrayList<Favorito> favs = favDbAdapter.getAll();
        // A null result keeps the list's previous adapter, or none on the first start, in which
        // case the empty view stays visible.
        if (favs == null) {
            return;
        }
        Log.v(LOG_TAG, "Total de Favs - " + favs.size());
        favoritosAdapter = new ListFavoritosAdapter(this, favs, progressDialog, alertDialog);
        lv.setAdapter(favoritosAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        UVibratorManager.vibrate(getApplicationContext());
        // getItemAtPosition returns the adapter's item, which is cast to Ponto and sent as the
        // "ponto" extra; the adapter must therefore return Ponto objects.
        Ponto pontoSelected = (Ponto) parent.getItemAtPosition(position);
        Intent i = new Intent(this, PontoDetalhesActivity.class);
        i.putExtra("ponto", pontoSelected);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_options:
                Commons.goTo(this, ConfiguracoesActivity.class);
                break;
            case R.id.menu_contact:
                Commons.goTo(this, ContatoActivity.class);
                break;
            default:
                break;
        }
        return (true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RoutineManager.removeNotifications(this);

        // Dismissing here keeps a dialog started from a list row from outliving the visible
        // screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Nothing happens when ActivityHelper.isRunning returns false; otherwise an
        // IllegalStateException from the superclass falls back to finish, and the slide-out
        // animation runs.
        if (ActivityHelper.isRunning(this)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                finish();
            }
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
