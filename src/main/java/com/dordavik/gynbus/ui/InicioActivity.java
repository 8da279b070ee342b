/*
 * Home screen: six menu tiles and a navigation drawer lead to the app's other screens through
 * Commons.goTo, and a header shows either a login prompt or the signed-in user's name and avatar.
 * onCreate inflates the layout, binds the annotated views, wires the tiles and the drawer, shows
 * the network notice and banner ad, and opens the InicialDialog. onResume refreshes the header and
 * syncs favorites for a signed-in user. onPause clears the notices again. The drawer listener
 * hides the ad while the drawer is opening or open and shows it again once it closes.
 */
package com.dordavik.gynbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.adapters.DrawerMenuAdapter;
import com.dordavik.gynbus.manager.UVibratorManager;
import com.dordavik.gynbus.models.User;
import com.dordavik.gynbus.online.Favoritos;
import com.dordavik.gynbus.online.RoutineManager;
import com.dordavik.gynbus.util.AdUtils;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.InicialDialog;
import com.dordavik.gynbus.util.Network;
import com.dordavik.gynbus.util.UserHelper;

public class InicioActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "InicioActivity";
    private Menu menu;
    private RelativeLayout btFavoritos;
    private RelativeLayout btLinhas;
    private RelativeLayout btMapas;
    private RelativeLayout btTabela;
    private RelativeLayout btPesquisas;
    private RelativeLayout btConfiguracoes;

    private ListView mDrawerMenu;
    private DrawerMenuAdapter mDrawerMenuAdapter;
    private DrawerLayout mDrawer;
    private LinearLayout mNavDrawer;
    private ActionBarDrawerToggle mToggle;

    private LinearLayout adContainer;

    private InicialDialog inicialDialog;

    @BindView(R.id.logged_container)
    LinearLayout loggedContainer;
    @BindView(R.id.login_container)
    LinearLayout loginContainer;
    @BindView(R.id.user_avatar)
    ImageView userAvatar;
    @BindView(R.id.userNome)
    TextView userNome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after any language change this
        // makes.
        Commons.updateLanguage(this);
        setContentView(R.layout.activity_inicio_30);
        // Must follow setContentView: the binding looks up views in the window's decor view and
        // throws if a required view is missing.
        ButterKnife.bind(this);


        AppEventsLogger.activateApp(getApplication());

        btFavoritos = (RelativeLayout) findViewById(R.id.main_menu_favoritos);
        btLinhas = (RelativeLayout) findViewById(R.id.main_menu_linhas);
        btMapas = (RelativeLayout) findViewById(R.id.main_menu_mapa);
        btTabela = (RelativeLayout) findViewById(R.id.main_menu_tabela);
        btPesquisas = (RelativeLayout) findViewById(R.id.main_menu_pesquisas);
        btConfiguracoes = (RelativeLayout) findViewById(R.id.main_menu_configuracoes);
        adContainer = (LinearLayout) findViewById(R.id.adConteiner);

        btFavoritos.setOnClickListener(this);
        btLinhas.setOnClickListener(this);
        btMapas.setOnClickListener(this);
        btTabela.setOnClickListener(this);
        btPesquisas.setOnClickListener(this);
        btConfiguracoes.setOnClickListener(this);

        setupDrawerMenu();

        // The notice is shown only when Network.isConnected reports no connection.
        if (!Network.isConnected()) {
            Network.showNotification(this);
        }

        AdUtils.addBanner(this, R.id.adConteiner, AdUtils.AdUnits.DASHBOARD, 1000);

        // The config's start message, shown until one of its buttons marks its id as seen.
        inicialDialog = new InicialDialog(this);
        inicialDialog.show();
    }

    private void setupDrawerMenu() {
        // set View and Click listeners for drawer items
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_menu);
        mNavDrawer = (LinearLayout) findViewById(R.id.nav_drawer);
        // Subclassed only to keep the banner out of the drawer's way; each override calls super
        // first, so the toggle's own behaviour is kept.
        mToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.drawer_open, R.string.drawer_close) {
            // hide the ad while the drawer starts opening
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);

                // STATE_SETTLING occurs both while opening and while closing; isOpen is still
                // false at the start of an opening, so only that case hides the ad, and a closing
                // drawer leaves it hidden until onDrawerClosed.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    if (!mDrawer.isOpen()) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
            }

            // hide the ad while the drawer is open
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                adContainer.setVisibility(View.GONE);
            }

            // show the ad again once the drawer is closed
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                adContainer.setVisibility(View.VISIBLE);
            }
        };
        mDrawer.addDrawerListener(mToggle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null; the up, home and icon settings are skipped then.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setIcon(R.drawable.ic_action_bar);
        }
        mDrawerMenu = (ListView) findViewById(R.id.drawer_menu_listview);
        mDrawerMenuAdapter = new DrawerMenuAdapter(this);
        mDrawerMenu.setAdapter(mDrawerMenuAdapter);
        mDrawerMenu.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions must match the row order of DrawerMenuAdapter; for example, the sixth row
        // (position 5) opens ContatoActivity, and any position past 8 does nothing.
        switch (position) {
            case 0:
                Commons.goTo(this, FavoritosActivity.class);
                break;
            case 1:
                Commons.goTo(this, LinhasPontosActivity.class);
                break;
            case 2:
                Commons.goTo(this, MapasActivity.class);
                break;
            case 3:
                Commons.goTo(this, TabelaActivity.class);
                break;
            case 4:
                Commons.goTo(this, UltimasPesquisasActivity.class);
                break;
            case 5:
                Commons.goTo(this, ContatoActivity.class);
                break;
            case 6:
                Commons.goTo(this, SobreActivity.class);
                break;
            case 7:
                Commons.goTo(this, DeveloperActivity.class);
                break;
            case 8:
                Commons.goTo(this, ConfiguracoesActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause removes the notices again.
        RoutineManager.runRoutinesOn(this);
        // The header is redone on every resume, so returning from login or profile shows the
        // current sign-in state.
        if (UserHelper.getInstance(this).isLoggedIn()) {
            User user = UserHelper.getInstance(this).getUser();
            loggedContainer.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.GONE);
            userNome.setText(user.name);
            // Glide loads user.picture into the avatar asynchronously and ties the request to this
            // activity's lifecycle.
            Glide.with(this).load(user.picture).into(userAvatar);

            // sync user favoritos
            Favoritos.syncFavs(this);
        } else {
            loggedContainer.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes results to the superclass; this screen handles none itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Vibrates for every item, before the id is checked; the method returns true for all ids,
        // handled or not.
        UVibratorManager.vibrate(getApplicationContext());
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the drawer instead of navigating up.
                if (mDrawer.isDrawerOpen(mNavDrawer)) {
                    mDrawer.closeDrawer(mNavDrawer);
                } else {
                    mDrawer.openDrawer(mNavDrawer);
                }
                break;
            case R.id.menu_options:
                Commons.goTo(this, ConfiguracoesActivity.class);
                break;
            case R.id.menu_contact:
                Commons.goTo(this, ContatoActivity.class);
                break;
        }
        return (true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the state restore, so the toggle's icon matches whether the drawer came back
        // open or closed; mToggle is already set by setupDrawerMenu in onCreate.
        mToggle.syncState();
    }

    @Override
    public void onClick(View v) {
        UVibratorManager.vibrate(getApplicationContext());
        Log.v(LOG_TAG, "OnClick id:" + v.getId());
        // Only the six tiles are given this listener, so each case matches one tile and any other
        // id falls through.
        switch (v.getId()) {
            case R.id.main_menu_configuracoes:
                Commons.goTo(this, ConfiguracoesActivity.class);
                break;
            case R.id.main_menu_favoritos:
                Commons.goTo(this, FavoritosActivity.class);
                break;
            case R.id.main_menu_linhas:
                Commons.goTo(this, LinhasPontosActivity.class);
                break;
            case R.id.main_menu_mapa:
                Commons.goTo(this, MapasActivity.class);
                break;
            case R.id.main_menu_pesquisas:
                Commons.goTo(this, UltimasPesquisasActivity.class);
                break;
            case R.id.main_menu_tabela:
                Commons.goTo(this, TabelaActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; Commons.confirmExit handles it.
        Commons.confirmExit(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RoutineManager.removeNotifications(this);
        Commons.hideNotification();

    }

    /**
     * Wired by InicioActivity_ViewBinding through a debounced click listener, like
     * onLoggedContainerClicked.
     */
    @OnClick(R.id.login_container)
    public void onLoginContainerClicked() {
        Intent i = new Intent(this, LoginSocialActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.logged_container)
    public void onLoggedContainerClicked() {
        Intent i = new Intent(this, ProfileActivity.class);
        startActivity(i);
    }
}
