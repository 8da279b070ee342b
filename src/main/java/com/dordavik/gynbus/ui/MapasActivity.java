/*
 * Shows a map screen with three tabs: bus stops within a radius of a target point, the user's
 * saved places, and the route lines of a chosen bus line. onCreate binds the views and asks for
 * the map asynchronously. onMapReady then stores the map, installs a camera-idle listener and
 * starts the permission-checked location fetch, whose result becomes the target point. The tabs
 * share targetLocation, distance, currentTab and the marker and polyline lists, and each tab
 * change clears them from the map. Background tasks fill the map in their onPostExecute and are
 * cancelled in onDestroy.
 */
package com.dordavik.gynbus.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.analytics.TrackedActionBarActivity;
import com.dordavik.gynbus.manager.UserManager;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.online.RoutineManager;
import com.dordavik.gynbus.tasks.LoadTrajetoTask;
import com.dordavik.gynbus.tasks.RequestFavoritosTask;
import com.dordavik.gynbus.tasks.RequestPontosRaioTask;
import com.dordavik.gynbus.tasks.RequestPontosTrajetoTask;
import com.dordavik.gynbus.util.ActivityHelper;
import com.dordavik.gynbus.util.AdUtils;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.GoogleMapHelper;
import com.dordavik.gynbus.widgets.ActSearchLinhas;
import com.dordavik.gynbus.widgets.ActSearchPontos;
import com.dordavik.gynbus.widgets.RobotoLightTextView;
import com.dordavik.gynbus.widgets.SeekBarRaioChangeListener;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher annotation processor generates MapasActivityPermissionsDispatcher from
 * this class. The activity calls fetchLocation through that class and routes permission results to
 * it.
 */
@RuntimePermissions
public class MapasActivity extends TrackedActionBarActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener, ActSearchLinhas.LinhaSelectedListener,
        ActSearchPontos.PontoSelectedListener, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener {

    private static final String LOG_TAG = MapasActivity.class.getSimpleName();

    /**
     * Passed as the second padding argument on the nearby-stops and routes tabs; the favourites
     * tab passes 0 there instead.
     */
    private static final int PADDING = 50;

    @BindView(R.id.btOndeEstou)     RobotoLightTextView btOndeEstou;
    @BindView(R.id.btMeusLocais)    RobotoLightTextView btMeusLocais;
    @BindView(R.id.btMapas)         RobotoLightTextView btMapas;

    @BindView(R.id.btShowPontosTrajeto) ImageButton btShowPontosTrajeto;

    @BindView(R.id.pontosControls)       CardView pontosControls;
    @BindView(R.id.ondeEstouControls)    LinearLayout ondeEstouControls;
    @BindView(R.id.trajetosControls)     CardView trajetosControls;

    @BindView(R.id.progress_bar) ContentLoadingProgressBar progressBar;

    private GoogleMap mMap;
    private GoogleMapHelper googleMapHelper;

    private Marker userPositionMarker;
    private Marker userSelectedPositionMarker;
    private Circle locationAccuracyCircle;

    /**
     * Read from the "appSatelliteMode" preference, with a default of false, and applied only once,
     * in onMapReady.
     */
    private Boolean satelliteMode;

    private Location myLocation;

    /**
     * Set to true when the stop search dialog opens. The next camera-idle event then skips the
     * radius reload and resets it to false, so the camera move after picking a stop keeps that
     * single stop's marker.
     */
    private boolean searchingPontos;

    /**
     * Centre of the radius search and of the zoom box. It is set by the location fetch, by camera
     * idle on the nearby tab, or by a picked stop, and stays null until one of these happens.
     */
    private LatLng targetLocation;

    /**
     * Search radius in metres. zoomToRadiusBounds divides it by 1000 against an Earth radius of
     * 6371 km, and it is also used as the circle radius.
     */
    private int distance = 500;

    private SeekBar seekDistance;

    /**
     * Handles to the latest task of each kind, kept so that onDestroy can cancel them.
     */
    private RequestPontosRaioTask mRaioTask;
    private RequestFavoritosTask mFavTask;
    private LoadTrajetoTask mTrajetoTaskIda, mTrajetoTaskVolta;
    private RequestPontosTrajetoTask mPontosTrajetoTask;

    /**
     * Code of the last line picked in the line search; empty or null means no line has been chosen
     * yet.
     */
    private String currentTrajeto;

    private ActSearchLinhas searchLinha;
    private ActSearchPontos searchPonto;

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Parallel arrays: index 0 is the outbound route, 1 the return route, and 2 the stops along
     * the line. The options dialog writes the booleans in place, and getTrajeto and drawTrajeto
     * read them.
     */
    private CharSequence[] trajetoOptions = new CharSequence[]{"Rota de ida", "Rota de volta", "Pontos"};
    private boolean[] trajetosOptionsSelected = new boolean[]{true, true, false};

    /**
     * Every stop marker the screen adds is kept here so that clearPontos can remove them from the
     * map.
     */
    List<Marker> pontosMarkers = new ArrayList<>();
    /**
     * Route lines drawn by drawTrajeto; clearMapOverlays removes them.
     */
    List<Polyline> trajetosPolylines = new ArrayList<>();

    enum Tabs {
        ONDE_ESTOU, FAVORITOS, MAPAS
    }

    /**
     * Read by the camera-idle listener, the location fetch and updateAccuracyCircle, so changePage
     * must update it before running a tab's setup.
     */
    private Tabs currentTab = Tabs.ONDE_ESTOU;
    /**
     * Makes the automatic camera move to the user's location happen at most once per activity
     * instance.
     */
    private Boolean alreadyMovedToLocation = false;
    private boolean alreadyRequestedGPS = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapas);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Must come after setContentView, because ButterKnife looks up the bound views in the
        // inflated layout.
        ButterKnife.bind(this);

        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MapasActivity.this);
        satelliteMode = mPrefs.getBoolean("appSatelliteMode", false);

        seekDistance = (SeekBar) findViewById(R.id.seekBarRaio);

        btOndeEstou.setOnClickListener(this);
        btMeusLocais.setOnClickListener(this);
        btMapas.setOnClickListener(this);

        searchLinha = new ActSearchLinhas(this);
        searchLinha.setLinhaSelectedListener(this);
        searchLinha.setOnDismissListener(this);

        searchPonto = new ActSearchPontos(this);
        searchPonto.setPontoSelectedListener(this);
        searchPonto.setOnDismissListener(this);

        RoutineManager.runRoutinesOn(this);

        googleMapHelper = new GoogleMapHelper(this);

        SupportMapFragment mapFrag = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFrag != null) {
            // onMapReady arrives later, so mMap stays null until then, and the methods that draw
            // on the map return early while it is null.
            mapFrag.getMapAsync(this);
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        AdUtils.addBanner(this, R.id.adConteiner, AdUtils.AdUnits.MAPS, 1000);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible again, it goes back to the nearby tab with all
        // overlays and markers cleared.
        changePage(Tabs.ONDE_ESTOU);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btMapas:
                changePage(Tabs.MAPAS);
                break;
            case R.id.btMeusLocais:
                changePage(Tabs.FAVORITOS);
                break;
            case R.id.btOndeEstou:
                changePage(Tabs.ONDE_ESTOU);
                break;
        }
    }

    @NeedsPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    public void fetchLocation() {
        Log.i("fetchLocation:" , "we Have Location permissions!");
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        Log.i("fetchLocation:" , "LocationonSuccess");
                        if (location != null) {
                            Log.i("fetchLocation:" , "location FOUND!!!");

                            Log.i("fetchLocation:" , location.getLatitude() + "   " + location.getLongitude() );
                            myLocation = location;
                            // The fetched position becomes the search centre before
                            // moveToMyLocation runs, which zoomToRadiusBounds needs because it
                            // reads targetLocation.
                            targetLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

                            UserManager.getInstance().setLocation(location);

                            if (mMap != null) {
                                // Only reached from the permission-annotated method, so the
                                // fine-location permission that this layer needs has been granted.
                                mMap.setMyLocationEnabled(true);
                                moveToMyLocation();
                            }
                            if (currentTab == Tabs.ONDE_ESTOU) {
                                // Uses the current distance field as the radius; for example, the
                                // default of 500 searches 500 m around the fix.
                                getPontosNearLocation(myLocation, false, true);
                            }
                        }
                        else {
                            Log.i("fetchLocation:" , "location NOT found");
                            // A null last location is retried every 1000 ms through the permission
                            // check. There is no retry cap, so this keeps going while the provider
                            // has no fix, until the screen is destroyed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Stops the retry chain once the activity is destroyed, so the
                                    // permission check is not run on a dead screen.
                                    if (!isDestroyed())
                                        MapasActivityPermissionsDispatcher.fetchLocationWithPermissionCheck(MapasActivity.this);
                                }
                            }, 1000);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i("fetchLocation:" , "LOCATION_FAILURE" + e.getMessage());
                        // OK opens the system location-source settings screen; Cancel only closes
                        // the dialog.
                        new AlertDialog.Builder(MapasActivity.this)
                                .setTitle(R.string.title_alert)
                                .setMessage(R.string.active_gps)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }})
                                .setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                });
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(LOG_TAG, "PICKLOCATION onMapReady()");
        // Map type is chosen only here, so a changed preference takes effect the next time a map
        // is created.
        if (satelliteMode) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        googleMap.setOnMarkerClickListener(this);
        mMap = googleMap;
        // On the nearby tab, each time the camera settles, the map centre becomes the new target,
        // the circle follows it and stops are reloaded for the current distance. Panning the map
        // is therefore how the user moves the search.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (currentTab == Tabs.ONDE_ESTOU && !searchingPontos) {
                    targetLocation = mMap.getCameraPosition().target;
                    updateAccuracyCircle(targetLocation);
                    getPontosNearLatLng(targetLocation, distance, false, false);
                    Log.i(LOG_TAG, "Target Location Updated: " +
                            targetLocation.latitude + "  " + targetLocation.longitude);
                }
                // Reset on every idle, on any tab, so at most one idle event is skipped after the
                // stop search opens.
                searchingPontos = false;
            }
        });
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        // Fixed starting view at zoom 13, shown until a location fix moves the camera.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(-16.697528, -49.254444), 13);
        mMap.moveCamera(cameraUpdate);
        // Called after mMap is assigned, so a successful fetch can enable the location layer and
        // move the camera.
        MapasActivityPermissionsDispatcher.fetchLocationWithPermissionCheck(this);

        googleMapHelper.updateMapPadding(mMap, 0, PADDING, 0, 0);

    }

    /**
     * animateTo and the radius zoom both rely on myLocation and targetLocation, which
     * fetchLocation sets first. Any exception is swallowed and leaves alreadyMovedToLocation
     * false, so a later call tries again.
     */
    private void moveToMyLocation() {
        Log.i(LOG_TAG, "moveToMyLocation()");
        if (!alreadyMovedToLocation) {
            try {
                googleMapHelper.animateTo(mMap, myLocation);
                zoomToRadiusBounds();
                alreadyMovedToLocation = true;
            } catch (Exception e) {

            }
        }
    }

    @OnShowRationale({android.Manifest.permission.ACCESS_FINE_LOCATION})
    void showRationaleForLocation(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton("Permitir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage("Precisamos acessar sua localização")
                .show();
    }

    @OnPermissionDenied({android.Manifest.permission.ACCESS_FINE_LOCATION})
    void onLocationDenied() {
        Toast.makeText(this, "A permissão para acessar sua localização foi negada. " +
                "Por favor, considere concedê-la para mostrar os postos próximos.",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which then calls fetchLocation or the
        // denied handler.
        MapasActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnClick(R.id.pontosControls)
    public void OnPontosControlsClick() {
        // Raised before the dialog opens, so the camera move caused by the selection does not
        // trigger a radius search.
        searchingPontos = true;
        searchPonto.show();
    }

    @OnClick(R.id.trajetosControls)
    public void OnTrajetosClick() {
        searchLinha.show();
    }

    @Override
    public void onLinhaSelected(Linha lin) {
        // Clears every overlay and marker, shows the route-options button, then loads routes for
        // whichever directions are currently selected.
        currentTrajeto = lin.getCodigo();
        clearMapOverlays();
        clearPontos();
        btShowPontosTrajeto.setVisibility(View.VISIBLE);
        getTrajeto(currentTrajeto);
        searchLinha.dismiss();
    }

    @Override
    public void onPontoSelected(Ponto ponto) {
        // Shows only the picked stop. It recentres the search box on it, zooms to the current
        // radius and opens the stop's detail sheet.
        clearMapOverlays();
        clearPontos();
        ArrayList<Ponto> pontoArray = new ArrayList<>();
        pontoArray.add(ponto);
        addPontosToMap(pontoArray);
        targetLocation = new LatLng(ponto.getLatitude(), ponto.getLongitude());
        zoomToRadiusBounds();
        searchPonto.dismiss();
        new PontoBottomSheetDialog(this, ponto).show();
    }

    private void changePage(Tabs page) {
        // Clears everything and hides every tab-specific control and the options button's
        // listener. The chosen tab's routine then turns back on only what that tab uses.
        clearMapOverlays();
        clearPontos();
        // Must be set before the routine runs, because updateAccuracyCircle checks currentTab to
        // decide whether to size the circle.
        currentTab = page;
        ondeEstouControls.setVisibility(View.GONE);
        pontosControls.setVisibility(View.GONE);
        trajetosControls.setVisibility(View.GONE);
        btShowPontosTrajeto.setVisibility(View.GONE);
        btShowPontosTrajeto.setOnClickListener(null);

        switch (page) {
            case ONDE_ESTOU:
                ondeEstouRoutines();
                break;
            case FAVORITOS:
                favoritosRoutines();
                break;
            case MAPAS:
                trajetosRoutines();
                break;
        }

    }

    private void ondeEstouRoutines() {
        googleMapHelper.updateMapPadding(mMap, 0, PADDING, 0, 0);
        ondeEstouControls.setVisibility(View.VISIBLE);
        pontosControls.setVisibility(View.VISIBLE);
        Commons.setMapasControlsActive(this, R.id.btOndeEstou);
        // finalDistance comes from the SeekBarRaioChangeListener superclass, and only positive
        // values are applied. This handler resizes the circle and zooms to it but requests no
        // stops itself; the camera-idle listener does that on this tab.
        seekDistance.setOnSeekBarChangeListener(new SeekBarRaioChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                if (finalDistance > 0) {
                    distance = finalDistance;
                    updateAccuracyCircle(targetLocation);
                    zoomToRadiusBounds();
                }
            }
        });
        // targetLocation is null until a fix or a camera-idle event sets it, and
        // zoomToRadiusBounds would fail without it.
        if (targetLocation != null) {
            updateAccuracyCircle(targetLocation);
            zoomToRadiusBounds();
        }
    }

    /**
     * Builds a box that spans distance metres north, south, east and west of targetLocation, and
     * fits the camera to its four corners.
     */
    private void zoomToRadiusBounds() {
        // bounding box calculations:
        double latRadian = Math.toRadians(targetLocation.latitude);

        // Arc angle for the radius: 500 m gives 0.5 / 6371 = 7.848e-5 rad, which is about 0.0045
        // degrees of latitude.
        double degLat = Math.toDegrees(distance / 1000f / 6371f);
        // Longitude degrees shrink by the cosine of the latitude. At 60 degrees, cos is 0.5, so
        // the same 500 m becomes about 0.0090 degrees.
        double degLon = Math.toDegrees(distance / 1000f / 6371f / Math.cos(latRadian));
        float maxLat = (float) (targetLocation.latitude + degLat);
        float minLat = (float) (targetLocation.latitude - degLat);
        float maxLon = (float) (targetLocation.longitude + degLon);
        float minLon = (float) (targetLocation.longitude - degLon);

        List<LatLng> pontos = new ArrayList<>();
        pontos.add(new LatLng(maxLat, maxLon));
        pontos.add(new LatLng(maxLat, minLon));
        pontos.add(new LatLng(minLat, maxLon));
        pontos.add(new LatLng(minLat, minLon));

        googleMapHelper.zoomToCoords(mMap, pontos);
    }

    private void favoritosRoutines() {
        Commons.setMapasControlsActive(this, R.id.btMeusLocais);
        // Unlike the other two tabs, this one passes zero padding.
        googleMapHelper.updateMapPadding(mMap, 0, 0, 0, 0);
        pontosControls.setVisibility(View.GONE);
        // The favourites tab has no radius or stop search; its markers come only from the
        // favourites request.
        getMeusPontos();
    }

    private void trajetosRoutines() {
        Commons.setMapasControlsActive(this, R.id.btMapas);
        googleMapHelper.updateMapPadding(mMap, 0, PADDING, 0, 0);
        trajetosControls.setVisibility(View.VISIBLE);
        // This click listener exists only while the routes tab is active, since changePage removes
        // it. The button itself is made visible only once a line is picked.
        btShowPontosTrajeto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(currentTrajeto)) {
                    showMenuTrajetos();
                } else {
                    new AlertDialog.Builder(MapasActivity.this)
                            .setTitle(R.string.title_alert)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(getString(R.string.select_one_line))
                            .setCancelable(false)
                            .setNegativeButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers added through addPontosToMap carry their Ponto in the tag. A marker with no tag
        // returns false, so the map's default marker handling applies, while returning true
        // consumes the click.
        Ponto p = ((Ponto) marker.getTag());

        if (p == null) return false;

        new PontoBottomSheetDialog(this, p).show();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like Back; the two menu entries open the contact and settings
        // screens.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_contact:
                Commons.goTo(this, ContatoActivity.class);
                return true;
            case R.id.menu_options:
                Commons.goTo(this, ConfiguracoesActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "onPause...");
        RoutineManager.removeNotifications(this);
        Commons.hideNotification();
    }

    @Override
    protected void onDestroy() {
        // Each running task is cancelled before the activity goes away, so that their results are
        // not drawn onto a destroyed screen.
        if (mRaioTask != null) {
            mRaioTask.cancel(true);
        }
        if (mFavTask != null) {
            mFavTask.cancel(true);
        }
        if (mTrajetoTaskIda != null) {
            mTrajetoTaskIda.cancel(true);
        }
        if (mTrajetoTaskVolta != null) {
            mTrajetoTaskVolta.cancel(true);
        }
        if (mPontosTrajetoTask != null) {
            mPontosTrajetoTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Only acts while the activity is running. If the superclass throws IllegalStateException,
        // the activity is simply finished, and the slide-out animation plays either way.
        if (ActivityHelper.isRunning(this)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                finish();
            }
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * A distance of zero or less does nothing, so the old markers stay. Otherwise it clears the
     * stop markers, shows the progress bar and runs the radius request, passing distance as the
     * task argument.
     */
    private synchronized void getPontosNearLocation(Location location, boolean animate, boolean fence) {
        if (distance > 0) {
            Log.v(LOG_TAG, "Distancia: " + distance);
            clearPontos();
            final Handler handler = new Handler();
            progressBar.show();
            // Only the latest task is kept, so onDestroy can cancel just that one. An earlier request
            // still running is cancelled, so its stops are not added after this clear.
            if (mRaioTask != null) {
                mRaioTask.cancel(true);
            }
            mRaioTask = new RequestPontosRaioTask(this, location, animate) {
                @Override
                protected void onPostExecute(final ArrayList<Ponto> pontos) {
                    super.onPostExecute(pontos);
                    if (pontos != null) {
                        // Markers are added 200 ms after the task finishes, while the progress bar
                        // hides at once. A null result adds nothing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addPontosToMap(pontos);
                            }
                        }, 200);
                    }
                    progressBar.hide();
                }
            };

            mRaioTask.execute(distance);
        }
    }

    private synchronized void getPontosNearLatLng(LatLng latLng, int dist, boolean animate, boolean fence) {
        // Wraps the coordinates in a Location that carries only latitude and longitude; the radius
        // used comes from the distance field.
        Location l = new Location("gps");
        l.setLatitude(latLng.latitude);
        l.setLongitude(latLng.longitude);
        getPontosNearLocation(l, animate, fence);
    }

    private synchronized void getMeusPontos() {
        progressBar.show();
        // The favourites result is passed as a raw List, so addPontosToMap takes it as stops. The
        // camera then fits all stop markers present at that moment.
        mFavTask = new RequestFavoritosTask(this, false) {
            @Override
            protected void onPostExecute(ArrayList<Favorito> pontos) {
                super.onPostExecute(pontos);
                if (pontos != null) {
                    addPontosToMap((List) pontos);
                    googleMapHelper.zoomToMarkers(mMap, pontosMarkers);
                }
                progressBar.hide();
            }
        };
        mFavTask.execute();
    }

    private void clearPontos() {
        // Removes each marker from the map and then empties the list; an empty list is a no-op.
        if (pontosMarkers != null && pontosMarkers.size() > 0) {
            for (Marker marker : pontosMarkers) {
                marker.remove();
            }
            pontosMarkers.clear();

        }
    }

    void clearMapOverlays() {
        // Does nothing before the map is ready. Stop markers are not touched here, which is why
        // callers pair it with clearPontos.
        if(mMap == null) return;

        if (userPositionMarker != null)
        {
            userPositionMarker.remove();
            userPositionMarker = null;
        }
        if (userSelectedPositionMarker != null)
        {
            userSelectedPositionMarker.remove();
            userSelectedPositionMarker = null;
        }
        if (locationAccuracyCircle != null)
        {
            locationAccuracyCircle.remove();
            // Nulling the field makes updateAccuracyCircle create a new circle next time instead
            // of moving a removed one.
            locationAccuracyCircle = null;
        }
        if (trajetosPolylines != null && trajetosPolylines.size() > 0) {
            for (Polyline poly : trajetosPolylines) {
                poly.remove();
            }
            trajetosPolylines.clear();
        }
    }

    void addPontosToMap(List<Ponto> pontos) {
        // A null list or a map that is not ready adds nothing.
        if(pontos == null) return;

        if(mMap == null) return;

        for (Ponto ponto : pontos) {
            Marker m = mMap.addMarker(googleMapHelper.getStopMarkerOptions(ponto));
            // The tag lets onMarkerClick find the stop, and keeping the marker in the list lets
            // clearPontos remove it later.
            m.setTag(ponto);
            pontosMarkers.add(m);
        }
    }

    private synchronized void drawTrajeto(ArrayList<LatLng> result, String direction) {
        // Outbound lines are red and return lines are blue. Each direction fits the camera to its
        // own points, so the result that arrives last decides the final view.
        if (mMap != null && result != null && result.size() > 0) {
            int color = Color.BLUE;
            if ("ida".equalsIgnoreCase(direction)) {
                color = Color.RED;
            }
            Polyline line = mMap.addPolyline(googleMapHelper.getPolylineOptions(result, color));
            trajetosPolylines.add(line);
            googleMapHelper.zoomToCoords(mMap, result);
        }
        // Runs on every direction's result, even a null or empty one, whenever the stops option is
        // checked.
        if (trajetosOptionsSelected[2]) {
            getPontosByTrajeto();
        }
    }

    private synchronized void getTrajeto(String codigo) {
        // Starts one task per checked direction. If both are unchecked, nothing is drawn, and no
        // stop request is made either, because that request starts from drawTrajeto.
        if (trajetosOptionsSelected[0]) {
            mTrajetoTaskIda = new LoadTrajetoTask(this) {
                @Override
                protected void onPostExecute(ArrayList<LatLng> result) {
                    super.onPostExecute(result);
                    drawTrajeto(result, "ida");
                }
            };
            mTrajetoTaskIda.execute(codigo, "ida");
        }
        if (trajetosOptionsSelected[1]) {
            mTrajetoTaskVolta = new LoadTrajetoTask(this) {
                @Override
                protected void onPostExecute(ArrayList<LatLng> result) {
                    super.onPostExecute(result);
                    drawTrajeto(result, "volta");
                }
            };
            mTrajetoTaskVolta.execute(codigo, "volta");
        }
    }

    protected synchronized void getPontosByTrajeto() {
        // Loads the stops of currentTrajeto and keeps the task so onDestroy can cancel it.
        mPontosTrajetoTask = new RequestPontosTrajetoTask(this) {
            @Override
            protected void onPostExecute(ArrayList<Ponto> result) {
                super.onPostExecute(result);
                addPontosToMap(result);
            }
        };
        mPontosTrajetoTask.execute(currentTrajeto);
    }

    /**
     * Creates the circle with radius 0 the first time and moves it on later calls. Only on the
     * nearby tab is it sized, for example to 500 m for a distance of 500.
     */
    private void updateAccuracyCircle(LatLng locationLatLng) {
        if (mMap == null) return;

        if (locationAccuracyCircle == null)
        {
            locationAccuracyCircle = mMap.addCircle(googleMapHelper
                    .getAccuracyCircleOptions(locationLatLng,
                            0,
                            getResources().getColor(R.color.color_raio_mapa)));
        }
        else
        {
            locationAccuracyCircle.setCenter(locationLatLng);
        }
        if (currentTab == Tabs.ONDE_ESTOU) {
            locationAccuracyCircle.setCenter(locationLatLng);
            locationAccuracyCircle.setRadius(distance);
        }
    }

    private void showMenuTrajetos() {
        new AlertDialog.Builder(this)
                .setTitle("Opções")
                .setMultiChoiceItems(trajetoOptions, trajetosOptionsSelected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        trajetosOptionsSelected[which] = isChecked;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This removes the route lines, the circle and the stop markers before
                        // redrawing.
                        clearMapOverlays();
                        clearPontos();
                        // Reloads the line's routes, and stops if selected, using the updated
                        // choices.
                        getTrajeto(currentTrajeto);
                    }
                })
                .show();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {}
}
