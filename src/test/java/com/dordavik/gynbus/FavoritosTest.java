/*
 * Tests favourites kept in the local database and their merge with favourites kept on an account.
 * The helpers POST JSON straight to the stub server to create accounts and favourites and to read
 * them back, so the account side can be checked without going through the app. Before each test
 * the server is started, the online.Favoritos singleton is cleared, and Picasso's provider is
 * registered. Tests that merge first log in, then open the home screen. They wait for the
 * "favsSynced" preference before reading the database.
 */
package com.dordavik.gynbus;

import static com.dordavik.gynbus.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavik.gynbus.adapters.ListFavoritosAdapter;
import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.models.User;
import com.dordavik.gynbus.online.Favoritos;
import com.dordavik.gynbus.tasks.RemoveFavoritoTask;
import com.dordavik.gynbus.tasks.SaveFavoritoTask;
import com.dordavik.gynbus.ui.FavoritosActivity;
import com.dordavik.gynbus.ui.InicioActivity;
import com.dordavik.gynbus.ui.PontoDetalhesActivity;
import com.dordavik.gynbus.ui.ProfileActivity;
import com.dordavik.gynbus.util.UserHelper;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Favourites (FavoritosActivity) and favourites kept with an account (online.Favoritos). */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Launcher.port());
        // online.Favoritos keeps the context of its first use for the process; each test has a new app
        java.lang.reflect.Field f = Favoritos.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Robolectric installs no content providers from the manifest; Picasso gets its context from its own
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dordavik.gynbus.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * This builds an unsaved favourite for a stop code, a line code and a display name.
     */
    static Favorito favorito(int ponto, String linha, String name) {
        Favorito f = new Favorito();
        f.setCodigoPonto(ponto);
        f.setCodigoLinha(linha);
        f.setCustomName(name);
        return f;
    }

    /**
     * The helper sends a JSON body to the server path and parses the reply as JSON.
     * HttpURLConnection throws on an error status when the input stream is read, so a failed
     * request fails the test.
     */
    private JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers an account on the server and keeps it as the logged-in user, as the app does after login. */
    private User login(String email) throws Exception {
        // The reply carries the new account's id under "data" and its token under "meta". Both are
        // copied into the user the app will treat as logged in.
        JSONObject r = post("clients", new JSONObject().put("name", "Ana").put("email", email).put("password", "segredo"));
        User u = new User();
        u.id = r.getJSONObject("data").getInt("id");
        u.name = "Ana";
        u.email = email;
        u.authToken = r.getJSONObject("meta").getString("token");
        UserHelper.getInstance(app).saveUser(u);
        return u;
    }

    private void addOnServer(String email, int ponto, String linha, String name) throws Exception {
        post("add-favorite", new JSONObject().put("user_email", email).put("favorito",
                new JSONObject().put("codigoPonto", ponto).put("codigoLinha", linha).put("customName", name)));
    }

    /** The account's favourites as "ponto/linha/name". */
    private String serverFavs(String email) throws Exception {
        // An empty local list is sent, so the reply's list is read as the account's favourites.
        JSONArray a = post("sync-favorites", new JSONObject().put("user_email", email).put("local_favs", new JSONArray()))
                .getJSONArray("favoritos");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            JSONObject f = a.getJSONObject(i);
            s.append(f.get("codigoPonto")).append('/').append(f.get("codigoLinha")).append('/').append(f.get("customName")).append(' ');
        }
        // trim drops the trailing space, so an account with no favourites gives "".
        return s.toString().trim();
    }

    @Test
    public void homeOpensTheListAndATapOpensTheStop() throws Exception {
        InicioActivity home = Launcher.openHome();
        // The favourite is saved only after the home screen is open, so the favourites screen has
        // to load it from the database itself.
        new FavoritosAdapter(app).save(favorito(1001, "001", "Casa"));
        home.findViewById(R.id.main_menu_favoritos).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        FavoritosActivity favs = Robolectric.buildActivity(FavoritosActivity.class, next).setup().get();
        ListView list = favs.findViewById(R.id.favListView);
        // Running the main looper lets the list receive the loaded favourites before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Casa", ((TextView) list.getChildAt(0).findViewById(R.id.textNameFav)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(favs).getNextStartedActivity();
        assertEquals(PontoDetalhesActivity.class.getName(), details.getComponent().getClassName());
        // Tapping a favourite opens the stop details, carrying a Ponto built from the favourite's
        // stop code.
        assertEquals(1001, (int) ((Ponto) details.getSerializableExtra("ponto")).getCodigoPonto());
    }

    @Test
    public void renameAndDeleteChangeTheDatabase() throws Exception {
        Launcher.openHome();
        FavoritosAdapter db = new FavoritosAdapter(app);
        db.save(favorito(1001, "001", "Casa"));
        FavoritosActivity favs = Robolectric.buildActivity(FavoritosActivity.class).setup().get();
        ListView list = favs.findViewById(R.id.favListView);
        shadowOf(Looper.getMainLooper()).idle();
        ListFavoritosAdapter adapter = (ListFavoritosAdapter) list.getAdapter();

        // The row's icon opens a popup menu. The tests then call onMenuItemClick directly with a
        // fake item instead of clicking inside the popup.
        list.getChildAt(0).findViewById(R.id.fav_ctrls_icon).performClick();
        adapter.onMenuItemClick(new RoboMenuItem(R.id.fav_editar));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("Trabalho");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the list is redrawn when the save task has finished
        await(() -> "Trabalho".equals(((TextView) list.getChildAt(0).findViewById(R.id.textNameFav)).getText().toString()));
        assertEquals("Trabalho", db.getAll().get(0).getCustomName());

        // a recycled row bound to a favourite without a current line shows no line
        Favorito noLine = (Favorito) adapter.getItem(0);
        // Clearing the current line and the line list makes getView take its path for a favourite
        // with no line. Passing the existing row as convertView imitates a recycled row.
        noLine.setCurrentLinha(null);
        noLine.setLinhas(new ArrayList<>());
        assertEquals("", ((TextView) adapter.getView(0, list.getChildAt(0), list).findViewById(R.id.favorito_linha)).getText().toString());

        // the edit dialog left with Back leaves the menu working
        list.getChildAt(0).findViewById(R.id.fav_ctrls_icon).performClick();
        adapter.onMenuItemClick(new RoboMenuItem(R.id.fav_editar));
        // cancel is what Back does to the dialog, unlike pressing a button. The next menu use
        // checks that the adapter still reacts.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        list.getChildAt(0).findViewById(R.id.fav_ctrls_icon).performClick();
        List<Runnable> held = new ArrayList<>();
        // The executor only collects tasks, so the remove task waits until the test runs it by
        // hand.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        adapter.onMenuItemClick(new RoboMenuItem(R.id.fav_excluir));
        // before the remove task has run, the screen places the list anew (its size unchanged)
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        assertEquals(1, held.size());
        // Exactly one task was queued by the delete. Running it here removes the row, after which
        // the empty view appears.
        held.get(0).run();
        await(() -> favs.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        // getAll returns null, not an empty list, once the table has no rows.
        assertNull(db.getAll());
    }

    @Test
    public void loggedInHomeMergesLocalAndAccountFavourites() throws Exception {
        // logged out, there is nothing to merge
        assertFalse(Favoritos.getInstance(app).readyToSync());
        login("ana@example.com");
        addOnServer("ana@example.com", 1002, "002", "Trabalho");
        FavoritosAdapter db = new FavoritosAdapter(app);
        db.save(favorito(1001, "001", "Casa"));

        Launcher.openHome();
        // The preference is set by the merge once it finishes, so it is waited on rather than the
        // database.
        await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("favsSynced", false));
        // After the merge the synced list holds the account's favourite, and the full list holds
        // it plus the local one: 1 + 1 = 2.
        assertEquals(1002, (int) db.getAllSync().get(0).getCodigoPonto());
        assertEquals("Trabalho", db.getAllSync().get(0).getCustomName());
        assertEquals(2, db.getAll().size());
        // The server now lists the account's favourite first, then the local one it received in
        // the merge.
        assertEquals("1002/002/Trabalho 1001/001/Casa", serverFavs("ana@example.com"));
    }

    @Test
    public void savingAndRemovingASyncedFavouriteReachTheAccount() throws Exception {
        InicioActivity home = Launcher.openHome();
        login("bia@example.com");
        Favorito fav = favorito(1003, "003", "Escola");
        // setSync(1) marks the favourite as kept with the account, so the save task sends it to
        // the server too.
        fav.setSync(1);
        // get() blocks until the task is done, so the server can be read right after.
        new SaveFavoritoTask(home).execute(fav).get();
        assertEquals("1003/003/Escola", serverFavs("bia@example.com"));

        Favorito saved = new FavoritosAdapter(app).getAll().get(0);
        // The copy read back from the database is marked again before removal, so that the remove
        // task also reaches the account.
        saved.setSync(1);
        new RemoveFavoritoTask(home).execute(saved).get();
        assertEquals("", serverFavs("bia@example.com"));
        assertNull(new FavoritosAdapter(app).getAll());
    }

    @Test
    public void logoutDropsTheAccountsFavouritesAndTheNextAccountGetsItsOwn() throws Exception {
        login("caio@example.com");
        addOnServer("caio@example.com", 1002, "002", "Trabalho");
        FavoritosAdapter db = new FavoritosAdapter(app);
        Launcher.openHome();
        // polling the database while the merge writes it can close it under the merge, so the test
        // waits for the merge's own mark, set after saving (a logout before it would be undone by it)
        await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("favsSynced", false));
        assertNotNull(db.getAllSync());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Logout asks for confirmation first. Its positive button is pressed, and running the
        // looper lets the logout finish.
        profile.findViewById(R.id.button_logout).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first account's favourites are gone from the synced list after logout.
        assertNull(db.getAllSync());

        // A second account logs in and the home screen is opened again. The merge is awaited as
        // before, and the synced list then holds only that account's favourite.
        login("dani@example.com");
        addOnServer("dani@example.com", 1003, "003", "Escola");
        Launcher.openHome();
        await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("favsSynced", false));
        assertEquals("Escola", db.getAllSync().get(0).getCustomName());
    }
}
