/*
 * Covers the settings screen, the licence, about and developer pages, and the "update now" and
 * "clear cache" actions, with a stub server started per test. started() consumes the application's
 * next started intent, checks its target class and builds that activity. For "update now" the
 * tests load the server's config into the app's OnlineConfig and then act as the download manager.
 * They copy the requested URL into the requested file, mark the request successful, register
 * Downloads so that file can be read through the "downloads" authority, and broadcast the
 * completion. Success is read from the recorded process kill, the new database version and a
 * restart through SplashScreenActivity.
 */
package com.dordavik.gynbus;

import static com.dordavik.gynbus.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.preference.CheckBoxPreference;

import com.dordavik.gynbus.classes.DrawerMenuItemText;
import com.dordavik.gynbus.data.DBHelper;
import com.dordavik.gynbus.online.OnlineConfig;
import com.dordavik.gynbus.ui.ConfiguracoesActivity;
import com.dordavik.gynbus.ui.DeveloperActivity;
import com.dordavik.gynbus.ui.InicioActivity;
import com.dordavik.gynbus.ui.LicenseActivity;
import com.dordavik.gynbus.ui.SobreActivity;
import com.dordavik.gynbus.ui.SplashScreenActivity;
import com.dordavik.gynbus.util.HttpClient;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Settings (ConfiguracoesActivity): its preferences, the licence, "update now" and "clear cache"; the
 * server's pages (about, developer) and their no-connection dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Launcher.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the static config that settingsWithUpdate installs, so a later test starts
        // without it.
        GynbusApplication.setOnlineConfig(null);
    }

    /** Builds the activity that the app started last, which must be of the given class. */
    static <T extends Activity> T started(Class<T> screen) {
        // The application's shadow sees starts made from any activity, not just one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static ConfiguracoesFragment fragment(ConfiguracoesActivity settings) {
        // Fails with ClassCastException if another fragment occupies the container.
        return (ConfiguracoesFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.configuracoesContainer);
    }

    @Test
    public void settingsFromHomeKeepPreferencesAndOpenLicence() throws Exception {
        Launcher.openHome().findViewById(R.id.main_menu_configuracoes).performClick();
        ConfiguracoesFragment f = fragment(started(ConfiguracoesActivity.class));

        // The boxes write the keys that the vibration, the widget and the map read.
        for (String key : new String[]{"appVibrationOnClick", "autoUpdateWidget", "appSatelliteMode"}) {
            CheckBoxPreference box = f.findPreference(key);
            // The key is read with the old value as its default, so a click that did not write the
            // key fails the check.
            boolean before = box.isChecked();
            box.performClick();
            assertEquals(!before, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .getBoolean(key, before));
        }

        f.findPreference("appLicense").performClick();
        LicenseActivity licence = started(LicenseActivity.class);
        // The licence WebView loads a page under the stub server's URL, and the page is then
        // fetched directly to check its text.
        String url = shadowOf((WebView) licence.findViewById(R.id.webViewSobre)).getLastLoadedUrl();
        assertEquals(server.url() + "/texts/licenca", url);
        assertTrue(HttpClient.SendHttpRawGet(url).contains("Licença de uso"));
    }

    @Test
    public void aboutAndDeveloperPagesFromDrawer() throws Exception {
        InicioActivity home = Launcher.openHome();
        ListView drawer = home.findViewById(R.id.drawer_menu_listview);
        // Item 9 is "Versão ", the version name, a dot and the installed database's version id.
        assertEquals("Versão " + BuildConfig.VERSION_NAME + "." + Installation.getDatabaseVersionID(home),
                ((DrawerMenuItemText) drawer.getAdapter().getItem(9)).getText());

        // Positions 6 and 7 open the about and developer pages.
        drawer.performItemClick(null, 6, 6);
        SobreActivity sobre = started(SobreActivity.class);
        drawer.performItemClick(null, 7, 7);
        DeveloperActivity developer = started(DeveloperActivity.class);
        // Pairs of loaded URL and expected path; the about page's path ends in the version name.
        String[][] pages = {
                {shadowOf((WebView) sobre.findViewById(R.id.webViewSobre)).getLastLoadedUrl(),
                        "/texts/sobre/" + BuildConfig.VERSION_NAME},
                {shadowOf((WebView) developer.findViewById(R.id.webViewDeveloper)).getLastLoadedUrl(),
                        "/texts/desenvolvedor"}};
        for (String[] page : pages) {
            assertEquals(server.url() + page[1], page[0]);
            assertNotNull(HttpClient.SendHttpRawGet(page[0]));
        }
    }

    @Test
    public void pagesOfflineShowDialogLeadingToSettings() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, each page shows the no-connection dialog instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (Class<? extends Activity> page : Arrays.asList(SobreActivity.class, DeveloperActivity.class)) {
            Robolectric.buildActivity(page).setup();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection_title),
                    shadowOf(dialog).getTitle());
            // The negative button leads to the settings screen.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(started(ConfiguracoesActivity.class));
        }
    }

    /** Serves the downloads of the shadow DownloadManager from the files their requests name. */
    public static class Downloads extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            DownloadManager dm = getContext().getSystemService(DownloadManager.class);
            DownloadManager.Request request = shadowOf(dm).getRequest(ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(new File(shadowOf(request).getDestination().getPath()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Returning true marks the provider as loaded; the other overrides are empty because only
         * openFile is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the settings with the server's config, which names version 81; the bundled database is 80. */
    private ActivityController<ConfiguracoesActivity> settingsWithUpdate() throws Exception {
        OnlineConfig config = new OnlineConfig();
        // The config comes from a POST to /load-config with an empty JSON body.
        config.parseResultJsonObject(HttpClient.SendHttpPost(server.url() + "/load-config", new JSONObject()));
        // Installed before the activity is built, so the screen sees the newer version.
        GynbusApplication.setOnlineConfig(config);
        return Robolectric.buildActivity(ConfiguracoesActivity.class).setup();
    }

    @Test
    public void updateNowAppliesTheDownloadedUpdateAndRestarts() throws Exception {
        updateNowIsAppliedAndRestarts(settingsWithUpdate().get());
    }

    @Test
    public void updateNowStillAppliedAfterVisitingTheLicence() throws Exception {
        ActivityController<ConfiguracoesActivity> settings = settingsWithUpdate();
        fragment(settings.get()).findPreference("appLicense").performClick();
        // Stopping and restarting the screen around the licence visit checks that "update now"
        // still works after the lifecycle has run again.
        settings.pause().stop();
        started(LicenseActivity.class);
        settings.restart().resume();
        updateNowIsAppliedAndRestarts(settings.get());
    }

    /** "Update now", the download manager's part, then the update applied and the app restarted. */
    private void updateNowIsAppliedAndRestarts(ConfiguracoesActivity settings) throws Exception {
        fragment(settings).findPreference("appUpdateDb").performClick();
        // Confirms the update; idling lets the download request be enqueued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The download manager's part: fetch what was asked for into the file asked for.
        DownloadManager dm = settings.getSystemService(DownloadManager.class);
        // An empty Query returns every request, and the first row's id is the one just enqueued.
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(server.url() + "/update-db", shadowOf(request).getUri().toString());
        File file = new File(shadowOf(request).getDestination().getPath());
        // Stands in for the manager's own transfer: the body of the requested URL replaces
        // whatever is in the destination file.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Status and provider are set before the broadcast, so the app can find the finished
        // download and open its file while handling the broadcast.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // The update ends with the process being killed, which ShadowProcess records instead of
        // killing the JVM.
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(81, Installation.getDatabaseVersionID(settings));
        try (Cursor linha = DBHelper.getInstance(settings).getReadableDatabase()
                .rawQuery("SELECT nome FROM linhas WHERE codigo = ?", new String[]{"005"})) {
            assertTrue(linha.moveToFirst());
        }
        // The restart goes through SplashScreenActivity.
        assertNotNull(started(SplashScreenActivity.class));
    }

    @Test
    public void clearCacheOnlyAfterConfirmation() throws Exception {
        ConfiguracoesActivity settings = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
        // Opening the database creates its file, so its later deletion can be observed.
        DBHelper.getInstance(settings).getReadableDatabase();
        File db = settings.getDatabasePath("gynbus.db");
        assertTrue(db.exists());

        ConfiguracoesFragment f = fragment(settings);
        f.findPreference("appClearCache").performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.exists());

        f.findPreference("appClearCache").performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the database file is gone, the splash screen is started and the
        // process kill is recorded.
        assertFalse(db.exists());
        Intent restart = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
