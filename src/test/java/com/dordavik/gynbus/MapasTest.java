/*
 * Exercises the map screen in its modes: stops around the device's location within an adjustable
 * radius, the saved favourites, and a chosen line's routes with optional stops, plus the location
 * permission prompts. Each test starts a stub server; map() takes the GoogleMap from the fragment
 * through getMapAsync and waits until the stops around the starting view, including 1001, are
 * drawn. Markers carry their Ponto as tag, and codes() reduces the markers to a sorted set of stop
 * codes that tests compare with set(). This file's await advances the main looper's clock 100 ms
 * on each pass, so work posted with a delay also comes due, and gives up after 20 seconds.
 */
package com.dordavik.gynbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.ui.MapasActivity;
import com.dordavik.gynbus.ui.PontoBottomSheetDialog;
import com.dordavik.gynbus.ui.PontoDetalhesActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapasTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private StubServer server;
    /**
     * The test's application, whose shadow records granted permissions and the activities started
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Launcher.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ondeEstouShowsStopsInRadiusAndOpensDetails() throws Exception {
        // Granted before the screen starts, and a last known fix is in place, so the screen can
        // place the user without asking.
        shadowOf(app).grantPermissions(FINE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-16.6975);
        here.setLongitude(-49.2544);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The menu tap starts the map with the intent the home screen builds, and that same intent
        // is used to build the activity.
        Launcher.openHome().findViewById(R.id.main_menu_mapa).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        MapasActivity activity = Robolectric.buildActivity(MapasActivity.class, intent).setup().get();
        GoogleMap map = map(activity);

        // 1001 (0 m), 1002 (285 m) and 1005 (366 m) lie within 500 m; 1007 lies at 518 m
        await(() -> codes(map).equals(set(1001, 1002, 1005)));
        // The circle is centred on the fix and drawn with the 500 m default radius.
        Circle circle = map.getCircles().get(0);
        assertEquals(500, circle.getRadius(), 0);
        assertEquals(-16.6975, circle.getCenter().latitude, 1e-4);

        // a wider radius moves the camera, and the stops reload when it stops
        SeekBar seek = activity.findViewById(R.id.seekBarRaio);
        // setProgress alone does not reload; the listener's onStopTrackingTouch is called by hand,
        // as when a finger lifts, and the radius becomes 600 m.
        seek.setProgress(600);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        await(() -> codes(map).equals(set(1001, 1002, 1005, 1007)));
        assertEquals(600, map.getCircles().get(0).getRadius(), 0);

        // clickMarker returns true when the click is consumed, here by opening the stop's bottom
        // sheet.
        assertTrue(map.clickMarker(marker(map, 1002)));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof PontoBottomSheetDialog);
        assertTrue(((TextView) sheet.findViewById(R.id.bottomSheetPontoNome)).getText().toString().startsWith("1002"));
        // Stop 1002 lists three lines in its sheet.
        assertEquals(3, ((ListView) sheet.findViewById(R.id.bottomSheetPontoLinhas)).getAdapter().getCount());
        sheet.findViewById(R.id.bottomSheetPontoDetalhes).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(PontoDetalhesActivity.class.getName(), sent.getComponent().getClassName());
        // Android writes every started intent to a parcel
        Parcel parcel = Parcel.obtain();
        // Writing and reading back the intent serialises the Ponto extra, so the details screen
        // built later gets a copy as a real start would deliver it.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent detalhes = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(1002, ((Ponto) detalhes.getSerializableExtra("ponto")).getCodigoPonto().intValue());

        // the stop search leaves the chosen stop alone and centres the map on it
        activity.findViewById(R.id.pontosControls).performClick();
        // Lets the stop search dialog open before its views are looked up.
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sl_list);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sl_input)).setText("1010");
        await(() -> list.getAdapter().getCount() == 1);
        // A null view with position 0 picks the single result.
        list.performItemClick(null, 0, 0);
        await(() -> ShadowDialog.getLatestDialog() instanceof PontoBottomSheetDialog);
        // Advances the looper clock a second, so work that the choice posted with a delay runs
        // before markers are counted.
        idleFor(1000);
        assertEquals(set(1010), codes(map));
        assertEquals(-16.6985, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(-49.2460, map.getCameraPosition().target.longitude, 1e-4);

        // the details screen opened from the parcelled intent shows the stop and its arrivals
        server.clock = Clock.fixed(Instant.parse("2024-03-06T13:00:00Z"), StubServer.ZONE);
        ActivityController<PontoDetalhesActivity> details = Robolectric.buildActivity(PontoDetalhesActivity.class, detalhes).setup();
        // Waits until the minutes field holds only digits.
        await(() -> ((TextView) details.get().findViewById(R.id.minutosFaltantes)).getText().toString().matches("\\d+"));
        assertEquals("AVENIDA GOIÁS, 300", ((TextView) details.get().findViewById(R.id.nomeCurrentPonto)).getText().toString());
        // The screen goes through pause, stop and destroy before the server stops in tearDown.
        details.pause().stop().destroy();
    }

    @Test
    public void meusLocaisShowsFavouritesInSatelliteMode() throws Exception {
        // Written with commit before the screen starts, so it is read at creation and the map
        // opens as satellite.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("appSatelliteMode", true).commit();
        FavoritosAdapter favoritos = new FavoritosAdapter(app);
        favoritos.save(favorito(1004, "002"));
        favoritos.save(favorito(1011, "003"));
        MapasActivity activity = open();
        GoogleMap map = map(activity);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        activity.findViewById(R.id.btMeusLocais).performClick();
        await(() -> codes(map).equals(set(1004, 1011)));
        // This mode draws no radius circle.
        assertTrue(map.getCircles().isEmpty());
    }

    @Test
    public void mapasDrawsLineRoutesAndStopsAndReplacesThem() throws Exception {
        MapasActivity activity = open();
        GoogleMap map = map(activity);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // Switches the screen to line routes.
        activity.findViewById(R.id.btMapas).performClick();

        chooseLinha(activity, "001");
        await(() -> map.getPolylines().size() == 2);
        // The outbound route is drawn red and the return blue.
        Polyline ida = route(map, Color.RED), volta = route(map, Color.BLUE);
        // line 001 goes 1004 .. 1009; the return runs the other way
        assertEquals(new LatLng(-16.6895, -49.2560), ida.getPoints().get(0));
        assertEquals(new LatLng(-16.7030, -49.2650), volta.getPoints().get(0));
        assertEquals(7, volta.getPoints().size());
        // Stops stay hidden until the options turn them on.
        assertTrue(map.getMarkers().isEmpty());

        // options: outbound off, stops on
        options(activity, 0, 2);
        // Item 0 turns the outbound route off and item 2 turns stops on, so seven stops and one
        // blue route remain.
        await(() -> codes(map).size() == 7);
        assertEquals(1, map.getPolylines().size());
        assertNull(route(map, Color.RED));
        assertEquals(set(1001, 1002, 1003, 1004, 1007, 1008, 1009), codes(map));

        // another line replaces the first one's drawing
        chooseLinha(activity, "003");
        await(() -> codes(map).equals(set(1001, 1005, 1010, 1011)));
        assertEquals(1, map.getPolylines().size());
        assertEquals(new LatLng(-16.7005, -49.2430), route(map, Color.BLUE).getPoints().get(0));

        // options: stops off again
        options(activity, 2);
        await(() -> map.getPolylines().size() == 1);
        assertTrue(map.getMarkers().isEmpty());

        // a route that failed to load is reported, and asked for again the next time
        server.stop();
        chooseLinha(activity, "004");
        await(() -> "Rota de volta não encontrada".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getPolylines().isEmpty());
        server = StubServer.start(Launcher.port());
        chooseLinha(activity, "004");
        await(() -> map.getPolylines().size() == 1);
    }

    @Test
    public void noFixRetriesEndWithTheScreen() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        // No last known location is set, so the screen has no fix.
        ActivityController<MapasActivity> controller = Robolectric.buildActivity(MapasActivity.class).setup();
        MapasActivity activity = controller.get();
        // Waits for the map and its first stops, since the screen's startup work runs before any
        // retry.
        map(activity);
        // Advances 2.5 s of looper time while the screen has no fix.
        idleFor(2500);
        controller.pause().stop().destroy();
        // a retry after the screen is gone would ask for the permission again
        shadowOf(app).denyPermissions(FINE);
        // Advances 3 s more after destroy with the permission withdrawn; no request recorded means
        // nothing ran after the screen ended.
        idleFor(3000);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedLocationIsReported() throws Exception {
        MapasActivity activity = open();
        map(activity);
        // Without a grant, the screen asks for fine location.
        assertEquals(FINE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Denial is simulated by calling the result callback with the request code the screen
        // used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("negada"));

        // after an earlier denial the app explains first; cancelling counts as a denial
        ShadowToast.reset();
        // With the rationale flag set, the screen shows an explanation dialog before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        MapasActivity again = open();
        map(again);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the explanation means no permission request is made.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("negada"));
    }

    private MapasActivity open() {
        // An explicit intent with no extras, unlike the one the home menu builds.
        return Robolectric.buildActivity(MapasActivity.class, new Intent(app, MapasActivity.class)).setup().get();
    }

    /** The activity's map, once the stops around its starting view (next to stop 1001) are shown. */
    private static GoogleMap map(MapasActivity activity) throws InterruptedException {
        // A one-element array lets the callback store the map; the callback arrives through the
        // looper, so await idles until it has.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null && codes(map[0]).contains(1001));
        return map[0];
    }

    private static void chooseLinha(MapasActivity activity, String codigo) throws Exception {
        // Opens the line search dialog and picks the first item whose code matches, from whatever
        // the list holds when it opens; no match fails the test.
        activity.findViewById(R.id.trajetosControls).performClick();
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.sl_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Linha) list.getAdapter().getItem(i)).getCodigo().equals(codigo)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no line " + codigo);
    }

    /** Opens the route options, toggles the given items and confirms. */
    private static void options(MapasActivity activity, int... toggle) {
        // Clicking list items toggles the dialog's choices by index; the positive button applies
        // them.
        activity.findViewById(R.id.btShowPontosTrajeto).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int which : toggle) {
            dialog.getListView().performItemClick(null, which, which);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Favorito favorito(int ponto, String linha) {
        Favorito f = new Favorito();
        f.setCodigoPonto(ponto);
        f.setCodigoLinha(linha);
        // The custom name is "Ponto " plus the stop code, e.g. "Ponto 1004".
        f.setCustomName("Ponto " + ponto);
        return f;
    }

    private static Polyline route(GoogleMap map, int color) {
        for (Polyline p : map.getPolylines()) {
            if (p.getColor() == color) return p;
        }
        // null when no polyline has that colour, which lets tests assert a route is absent.
        return null;
    }

    private static Marker marker(GoogleMap map, int codigo) {
        for (Marker m : map.getMarkers()) {
            // The Integer code is unboxed against the int, so values are compared, not references.
            if (((Ponto) m.getTag()).getCodigoPonto() == codigo) return m;
        }
        throw new AssertionError("no marker for " + codigo);
    }

    /** The stops on the map (a stop loaded twice counts once). */
    private static Set<Integer> codes(GoogleMap map) {
        // A TreeSet drops duplicates and sorts, so comparing with set() ignores marker order.
        Set<Integer> codes = new TreeSet<>();
        for (Marker m : map.getMarkers()) {
            codes.add(((Ponto) m.getTag()).getCodigoPonto());
        }
        return codes;
    }

    private static Set<Integer> set(Integer... codes) {
        return new TreeSet<>(Arrays.asList(codes));
    }

    private static void idle() {
        // Runs the tasks that are due without advancing the clock; idleFor below does advance it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Background tasks run on their own threads; their results and the map's callbacks come through the main looper. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 20 seconds, shorter than the minute Launcher.await allows.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
            idleFor(100);
        }
    }
}
