/*
 * Drives the real start-up path under Robolectric against a stub server started fresh for each
 * test. runSplash builds the splash and waits until it is finishing, and home takes the activity
 * the splash started and brings it up. The assertions then read the local database, the saved
 * database version and the dialogs Robolectric recorded. Tests share the server field, so a test
 * that stops the server must start it again before returning. The dialog helpers pick out dialogs
 * by the views they contain.
 */
package com.dordavik.gynbus;

import static com.dordavik.gynbus.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordavik.gynbus.data.adapters.LinhasAdapter;
import com.dordavik.gynbus.data.adapters.PontosAdapter;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.online.OnlineConfig;
import com.dordavik.gynbus.tasks.UpdateDatabaseTask;
import com.dordavik.gynbus.ui.InicioActivity;
import com.dordavik.gynbus.ui.LicenseActivity;
import com.dordavik.gynbus.ui.SplashScreenActivity;
import com.dordavik.gynbus.util.Installation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Start-up through the stub server: load-config, the database update, the start message and the notices. */
@RunWith(RobolectricTestRunner.class)
public class StartupUpdateTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Launcher.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the splash until it starts the next screen; returns the splash. */
    private static SplashScreenActivity runSplash() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits until the splash is finishing; the callers rely on its next screen's Intent having
        // been started by then.
        await(() -> splash.isFinishing());
        return splash;
    }

    private static InicioActivity home() {
        // Takes the most recent Intent started from the application off Robolectric's queue, so
        // each call uses up one start; a second call after a single splash would get null and fail
        // on getComponent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InicioActivity.class.getName(), next.getComponent().getClassName());
        InicioActivity home = Robolectric.buildActivity(InicioActivity.class, next).setup().get();
        // Runs the main looper's pending tasks so that work posted during the home screen's setup,
        // such as its dialogs, has happened before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static List<String> codigos() {
        List<String> codigos = new ArrayList<>();
        for (Linha l : new LinhasAdapter(RuntimeEnvironment.getApplication()).getAllAutoComplete()) {
            codigos.add(l.getCodigo());
        }
        return codigos;
    }

    @Test
    public void startupUpdatesDatabaseOnceThenOpensHome() throws Exception {
        SplashScreenActivity splash = runSplash();
        // A visible update frame marks that this first start ran the database update.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.update_frame).getVisibility());
        assertFalse(home().isFinishing());

        assertTrue(codigos().contains("005"));
        List<Integer> pontos = new ArrayList<>();
        for (Ponto p : new PontosAdapter(RuntimeEnvironment.getApplication()).getPontosByLinha("005")) {
            pontos.add(p.getCodigoPonto());
        }
        assertTrue(pontos.contains(1013) && pontos.contains(1014));
        // The saved version reads 81 after the update; the cancelled-update test expects 80 when
        // no update has run.
        assertEquals(81, Installation.getDatabaseVersionID(RuntimeEnvironment.getApplication()));

        // the saved version makes the next start go straight home
        splash = runSplash();
        assertEquals(View.GONE, splash.findViewById(R.id.update_frame).getVisibility());
        home();
    }

    @Test
    public void cancelledUpdateLeavesTheDatabaseAsItWas() throws Exception {
        OnlineConfig config = new OnlineConfig();
        // Builds a config by hand with only currentDbVersion set and installs it, so the task has
        // a target version without the splash having fetched one.
        config.parseResultJsonObject(new JSONObject().put("currentDbVersion", 81));
        GynbusApplication.setOnlineConfig(config);
        // An anonymous subclass exposes the protected doInBackground, so the task body runs on the
        // test thread instead of through an executor.
        var task = new UpdateDatabaseTask(RuntimeEnvironment.getApplication()) {
            Boolean run() {
                return doInBackground();
            }
        };
        task.cancel(false);
        assertFalse(task.run());
        assertFalse(codigos().contains("005"));
        assertEquals(80, Installation.getDatabaseVersionID(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void startWithoutServerKeepsBundledDatabase() throws Exception {
        // Stops the server so that start-up cannot reach it, then expects the splash to skip the
        // update and the bundled lines, 001 among them, to stay without 005.
        server.stop();
        SplashScreenActivity splash = runSplash();
        assertEquals(View.GONE, splash.findViewById(R.id.update_frame).getVisibility());
        home();
        assertFalse(codigos().contains("005"));
        assertTrue(codigos().contains("001"));
        // Starts a fresh server so that the field holds a running one again when stopServer calls
        // stop after the test.
        server = StubServer.start(Launcher.port());
    }

    @Test
    public void startMessageShownOncePerId() throws Exception {
        runSplash();
        home();
        // The start message is the latest dialog recorded once home is up; its textMessage view
        // and button1 identify it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.textMessage)).getText().toString().startsWith("Bem-vindo!"));
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());

        // Clears the recorded dialogs so that the second start's check sees only what that start
        // showed.
        ShadowDialog.reset();
        runSplash();
        home();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes with no dialog at all or with one that lacks the start-message text, since a
        // message already shown under its id must not appear again.
        assertTrue(latest == null || latest.findViewById(R.id.textMessage) == null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startMessageReadableOnNarrowScreen() throws Exception {
        runSplash();
        home();
        // The qualifiers give a 360dp-wide screen at xhdpi, where density is 2.0, so the text's
        // width in dp is its pixels halved; 240dp means at least 480px.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textMessage);
        // the window had shrunk to about 128dp, leaving the text 64dp wide
        assertTrue(text.getWidth() / text.getResources().getDisplayMetrics().density >= 240);
    }

    /** Lets the notices already on their way show. */
    private static void settle() throws InterruptedException {
        // The 1500 ms sleep covers the one-second delay before a notice with some margin; idling
        // the main looper afterwards lets the posted show run.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The routine notices now showing. */
    private static List<Dialog> notices() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing and hold a textNotification view count, which
            // keeps the start message out of the list.
            if (d.isShowing() && d.findViewById(R.id.textNotification) != null) {
                shown.add(d);
            }
        }
        return shown;
    }

    @Test
    public void routineNoticeShownOnHomeUntilTapped() throws Exception {
        // an icon that the app does not bundle leaves the notice without one
        server.routineIcon = "ic_notification_new";
        runSplash();
        InicioActivity home = home();
        // Waits instead of idling once, because the notice comes on a delay after home is shown.
        await(() -> !notices().isEmpty());
        TextView text = notices().get(0).findViewById(R.id.textNotification);
        assertTrue(text.getText().toString().startsWith("Novidade"));
        assertFalse(home.isFinishing());

        // the tap finishes the routine, which is shown only once; a notice comes a second after its screen
        settle();
        // Taps the first child of each notice's content view, the notice's own layout, so every
        // showing notice is dismissed through its tap.
        for (Dialog notice : notices()) {
            ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        assertTrue(notices().isEmpty());
        // A second start must show no notice, because the tapped routine is shown only once.
        runSplash();
        home();
        settle();
        assertTrue(notices().isEmpty());
    }

    @Test
    public void licenceNoticeLeavesWithThePage() throws Exception {
        runSplash();
        home();
        await(() -> !notices().isEmpty());
        List<Dialog> before = notices();
        // Adds LicenseActivity to the first routine's locations in the live config, so opening the
        // licence page brings a further notice, which the wait below expects.
        GynbusApplication.getOnlineConfig().getRoutines().get(0).getWhere().getLocations().add("LicenseActivity");
        ActivityController<LicenseActivity> licence = Robolectric.buildActivity(LicenseActivity.class).setup();
        await(() -> notices().size() > before.size());
        // Pausing the licence page and idling must remove only its notice; Dialog equality is
        // identity, so the list must match the earlier dialogs one for one and in order.
        licence.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, notices());
    }
}
