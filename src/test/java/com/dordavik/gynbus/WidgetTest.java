package com.dordavik.gynbus;

import static com.dordavik.gynbus.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.homescreen.Widget;
import com.dordavik.gynbus.homescreen.WidgetConfigure;
import com.dordavik.gynbus.models.Favorito;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.Transit;

/** The home-screen widget: homescreen.WidgetConfigure, Widget and WidgetUpdateTask. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private static final int ID = 7;
    private StubServer server;
    /**
     * The application, widget manager and alarm shadow are read once per test instance, and JUnit
     * makes a new instance for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Starting time for the fixed clock; setClock moves it forward, and each test begins again
     * from it.
     */
    private ZonedDateTime now = ZonedDateTime.of(2024, 3, 6, 10, 0, 0, 0, StubServer.ZONE);

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Launcher.port());
        // Fixes the server clock at the starting time before any widget draws, so the first
        // requests already see it.
        setClock(Duration.ZERO);
        // Registers Picasso's content provider under the app's authority, which gives Picasso the
        // context it initialises from.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dordavik.gynbus.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        // The field can be null here because the no-connection test stops the server and clears
        // it.
        if (server != null) server.stop();
    }

    /** Moves the server's clock on; returns the minutes to line 001's next bus at stop 1001 then. */
    private String setClock(Duration later) throws Exception {
        now = now.plus(later);
        server.clock = Clock.fixed(now.toInstant(), StubServer.ZONE);
        for (Transit.Previsao p : new Transit(Paths.get("src/main/db/gynbus.sql")).previsoes(1001, now)) {
            if (p.linha.equals("001")) return String.format("%02d", p.proximo);
        }
        throw new AssertionError("no arrival");
    }

    private String text(int id) {
        View v = shadowOf(widgets).getViewFor(ID);
        // Returns null while nothing is drawn for ID, so the callers' equals checks on the
        // expected string give false until the widget appears.
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The app's home screen, a favourite, and widget ID placed and configured with it, drawn. */
    private WidgetConfigure configure() throws Exception {
        Launcher.openHome();
        new FavoritosAdapter(app).save(FavoritosTest.favorito(1001, "001", "Casa"));
        shadowOf(widgets).bindAppWidgetId(ID, new ComponentName(app, Widget.class));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID);
        WidgetConfigure configure = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
        ListView list = configure.findViewById(R.id.favListView);
        // Idles so that the list has its rows before the first one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        configure.findViewById(R.id.okButton).performClick();
        // Reads the minutes again for the unchanged time, as the expected text of the first draw.
        String minutes = setClock(Duration.ZERO);
        await(() -> minutes.equals(text(R.id.leftTime)));
        return configure;
    }

    @Test
    public void configuredWidgetShowsTheFavouritesNextArrival() throws Exception {
        WidgetConfigure configure = configure();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals("001", text(R.id.numLinha));
        assertEquals("1001", text(R.id.numPonto));
        assertEquals("Casa", text(R.id.nomePonto));
        // The widget's repeating alarm has an interval of 60,000 ms, one minute.
        assertEquals(60_000, alarms.peekNextScheduledAlarm().interval);
        // targetSdk 34: Android 12+ refuses a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE
        assertTrue((shadowOf(alarms.peekNextScheduledAlarm().operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // a recycled row of the favourites list bound to a favourite without a current line shows no line
        ListView list = configure.findViewById(R.id.favListView);
        // Changes the adapter's own item, then asks for its view again with the existing row
        // passed as convertView, which is the recycled-row case.
        Favorito noLine = (Favorito) list.getAdapter().getItem(0);
        noLine.setCurrentLinha(null);
        noLine.setLinhas(new ArrayList<>());
        View row = list.getAdapter().getView(0, list.getChildAt(0), list);
        assertEquals("", ((TextView) row.findViewById(R.id.favorito_linha)).getText().toString());
    }

    @Test
    public void systemUpdateAndReloadButtonRedrawIt() throws Exception {
        configure();
        // Moves the clock seven minutes on; the wait below passes once the widget shows the
        // minutes for that new time.
        String later = setClock(Duration.ofMinutes(7));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, Widget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ID}));
        await(() -> later.equals(text(R.id.leftTime)));

        String reloaded = setClock(Duration.ofMinutes(7));
        // Clicks the reload button inside the drawn widget view after moving the clock on again,
        // so only a redraw triggered by the click can show the new minutes.
        shadowOf(widgets).getViewFor(ID).findViewById(R.id.reloadButton).performClick();
        await(() -> reloaded.equals(text(R.id.leftTime)));
    }

    @Test
    public void alarmUpdatesOnlyWhenBothSettingsAllowAndStopsWithTheWidget() throws Exception {
        configure();
        List<Runnable> started = new ArrayList<>();
        // Captures every AsyncTask the app starts instead of running it, so the list's size counts
        // the update tasks that the alarm launched.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // widgetAutoUpdateHabilitado comes from the server's config (true); autoUpdateWidget is the user's, off
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // No task yet, because the user's autoUpdateWidget preference is still off.
        assertTrue(started.isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoUpdateWidget", true).commit();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // With both settings on, one alarm starts exactly one update task.
        assertEquals(1, started.size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("widgetAutoUpdateHabilitado", false).commit();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the server-side setting off stops further tasks even though the user's
        // preference stays on.
        assertEquals(1, started.size());

        // the app's process has restarted since the widget was configured: its memory is gone
        Field uris = Widget.class.getDeclaredField("uris");
        uris.setAccessible(true);
        ((Map<?, ?>) uris.get(null)).clear();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, Widget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void updateWithoutConnectionShowsTheError() throws Exception {
        configure();
        server.stop();
        server = null;
        shadowOf(widgets).getViewFor(ID).findViewById(R.id.reloadButton).performClick();
        // Without a server, the redraw puts the error text in numLinha and "--" in leftTime.
        await(() -> "Erro ao Atualizar".equals(text(R.id.numLinha)));
        assertEquals("--", text(R.id.leftTime));
    }
}
