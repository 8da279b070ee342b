/*
 * Drives the lines-and-stops screen, its two search dialogs and the recent-searches list against a
 * stub server that each test starts on Launcher.port() and stops afterwards. Each test opens the
 * home screen through Launcher.openHome, taps a menu entry and builds the activity that tap
 * started with next(). It then works the dialogs through search(), which focuses a field so its
 * dialog opens and types into that dialog's input. Filtered results are posted to the main looper,
 * so list counts are only read inside waitFor, and clickRow idles the looper after each tap so the
 * tap's follow-up work has run before the next assertion.
 */
package com.dordavik.gynbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavik.gynbus.data.SearchHelper;
import com.dordavik.gynbus.data.adapters.PontosAdapter;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.ui.InicioActivity;
import com.dordavik.gynbus.ui.PontoDetalhesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Lines and stops (LinhasPontosActivity with its two search dialogs) and the recent searches. */
@RunWith(RobolectricTestRunner.class)
public class LinhasPontosTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Same port as BuildConfig.API_URL, so the app's requests reach this server.
        server = StubServer.start(Launcher.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background tasks and filters post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Idling first runs whatever is already posted, so a condition that already holds returns
        // without the sleep inside Launcher.await.
        shadowOf(Looper.getMainLooper()).idle();
        Launcher.await(condition);
    }

    /** Starts the activity that `from` asked for, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call consumes
        // one start; null means the click started nothing and the assertion fails.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", i);
        // Loads the target class by name and passes the intent itself, so extras such as "ponto"
        // reach the new activity; the cast to T is unchecked, so a wrong type only shows when the
        // caller uses the result.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
    }

    static void clickRow(ListView list, int pos) {
        // getView builds a fresh row for position pos rather than the one on screen;
        // performItemClick hands that view, the position and the adapter's item id to the list's
        // item click listener.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException when the view with that id is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the field, which opens its search dialog, and types into the dialog. */
    static ListView search(Activity a, int field, String typed) {
        // Focusing the field, not clicking it, is what opens the dialog here; the newest dialog is
        // then taken to be that one, and the test fails if it is not showing.
        a.findViewById(field).requestFocus();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.sl_input)).setText(typed);
        // Returned at once, while filtering of the typed text may still be pending, so callers
        // wait for the count they expect.
        return dialog.findViewById(R.id.sl_list);
    }

    private static String pontoRow(ListView list, int pos) {
        return text(list.getAdapter().getView(pos, null, list), R.id.infoName);
    }

    @Test
    public void lineThenStopOpensDetailsKeepsPairAndStarTogglesFavourite() throws Exception {
        InicioActivity home = Launcher.openHome();
        home.findViewById(R.id.main_menu_linhas).performClick();
        ActivityController<Activity> lp = next(home);

        ListView linhas = search(lp.get(), R.id.lp_linha, "004");
        // Typing "004" narrows the line list to one entry once the filter result is posted.
        waitFor(() -> linhas.getAdapter().getCount() == 1);
        clickRow(linhas, 0);
        assertEquals("004 - Circular Centro", ((EditText) lp.get().findViewById(R.id.lp_linha)).getText().toString());

        // the stop search lists only the stops of line 004
        ListView pontos = search(lp.get(), R.id.lp_ponto, "");
        waitFor(() -> pontos.getAdapter().getCount() == 6);
        assertEquals("1007 - Avenida Tocantins, 200", pontoRow(pontos, 5));
        // A Linha with only its code set is enough for the adapter query, which must give the same
        // six stops as the dialog.
        Linha l004 = new Linha();
        l004.setCodigo("004");
        assertEquals(6, new PontosAdapter(home).getAllAutoComplete(l004).size());
        // Row 1 is stop 1002; choosing it completes the line-stop pair and starts the details
        // screen.
        clickRow(pontos, 1);

        ActivityController<Activity> details = next(lp.get());
        assertTrue(details.get() instanceof PontoDetalhesActivity);
        // The details screen receives one Serializable Ponto carrying both the stop code and the
        // line code.
        Ponto chosen = (Ponto) details.getIntent().getSerializableExtra("ponto");
        assertEquals(Integer.valueOf(1002), chosen.getCodigoPonto());
        assertEquals("004", chosen.getCodigoLinha());

        // back on the screen: the pair heads the recent list, whose star adds and removes a favourite
        lp.pause().resume();
        ListView last = lp.get().findViewById(R.id.lastSearchesList);
        assertEquals(1, last.getAdapter().getCount());
        View row = last.getAdapter().getView(0, null, last);
        assertEquals("004 - Circular Centro", text(row, R.id.lastSLinha));
        assertEquals("1002 - Avenida Goiás, 300", text(row, R.id.lastSPonto));
        // Reads the favourite id for the stop-line pair straight from storage, independent of the
        // list's adapter; zero means not a favourite.
        SearchHelper helper = new SearchHelper(home);
        row.findViewById(R.id.lastSFav).performClick();
        // getFavId stays 0 until the add task has posted its result to the looper.
        waitFor(() -> ((Ponto) last.getAdapter().getItem(0)).getFavId() != 0);
        assertTrue(helper.getPontoLinhaFavoriteId(chosen) != 0);
        // the removal is read back once its task has run (the star clears before that)
        List<Runnable> held = new ArrayList<>();
        // Every later AsyncTask's background work is put in held instead of running on a thread,
        // so the forEach below runs it on this thread and the looper then delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // A fresh row view is built so its star reflects the favourite just added.
        last.getAdapter().getView(0, null, last).findViewById(R.id.lastSFav).performClick();
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, helper.getPontoLinhaFavoriteId(chosen));
    }

    @Test
    public void stopFirstNarrowsLinesAndStopSearchMatchesAddressOrShowsNothing() throws Exception {
        InicioActivity home = Launcher.openHome();
        home.findViewById(R.id.main_menu_linhas).performClick();
        ActivityController<Activity> lp = next(home);

        // "zzz" matches no stop, so the list stays empty and the dialog's empty view shows.
        ListView pontos = search(lp.get(), R.id.lp_ponto, "zzz");
        waitFor(() -> pontos.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.emptyView).getVisibility());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sl_input)).setText("Goiás");
        waitFor(() -> pontos.getAdapter().getCount() == 2);
        assertEquals("1003 - Avenida Goiás, 800", pontoRow(pontos, 1));
        clickRow(pontos, 1);

        // the line search now offers only the lines serving stop 1003
        ListView linhas = search(lp.get(), R.id.lp_linha, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's header names the chosen stop.
        assertEquals("Linhas no ponto 1003-Avenida Goiás, 800", text(dialog.getWindow().getDecorView(), R.id.sl_info));
        // Read without waitFor, so this test expects the list filled as soon as the dialog opens.
        assertEquals(2, linhas.getAdapter().getCount());
        assertEquals("004 - Circular Centro", linhas.getItemAtPosition(1).toString());
        clickRow(linhas, 1);

        // Only the intent is read here; no activity is built from it.
        Ponto chosen = (Ponto) shadowOf(lp.get()).getNextStartedActivity().getSerializableExtra("ponto");
        assertEquals(Integer.valueOf(1003), chosen.getCodigoPonto());
        assertEquals("004", chosen.getCodigoLinha());
    }

    @Test
    public void searchesMatchTextTypedWithCapitals() throws Exception {
        InicioActivity home = Launcher.openHome();
        home.findViewById(R.id.main_menu_linhas).performClick();
        ActivityController<Activity> lp = next(home);

        ListView linhas = search(lp.get(), R.id.lp_linha, "Setor");
        // "Setor" matches four lines, "Circular" then only one.
        waitFor(() -> linhas.getAdapter().getCount() == 4);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sl_input)).setText("Circular");
        waitFor(() -> linhas.getAdapter().getCount() == 1);
        clickRow(linhas, 0);
        ListView pontos = search(lp.get(), R.id.lp_ponto, "Goiás");
        // line 004 stops at 1002 and 1003 on Avenida Goiás
        waitFor(() -> pontos.getAdapter().getCount() == 2);
    }

    @Test
    public void lineSearchOffersAllLinesOnceTheStopIsCleared() throws Exception {
        InicioActivity home = Launcher.openHome();
        home.findViewById(R.id.main_menu_linhas).performClick();
        ActivityController<Activity> lp = next(home);

        ListView pontos = search(lp.get(), R.id.lp_ponto, "tocantins");
        waitFor(() -> pontos.getAdapter().getCount() == 1);
        clickRow(pontos, 0);
        // Choosing the stop 1007 and then its first line completes a pair and starts the details
        // screen.
        clickRow(search(lp.get(), R.id.lp_linha, ""), 0);
        // back from the stop's details both fields are empty
        lp.pause().resume();
        ListView linhas = search(lp.get(), R.id.lp_linha, "005");
        // Finding "005" shows the line search is no longer limited to the lines of the earlier
        // stop.
        waitFor(() -> linhas.getAdapter().getCount() == 1);
    }

    @Test
    public void clearedSearchTextGoesBackToTheChosenLinesStopsOrStopsLines() throws Exception {
        InicioActivity home = Launcher.openHome();
        home.findViewById(R.id.main_menu_linhas).performClick();
        ActivityController<Activity> lp = next(home);
        // a line and a stop chosen before fill both recent lists
        ListView linhas = search(lp.get(), R.id.lp_linha, "004");
        waitFor(() -> linhas.getAdapter().getCount() == 1);
        clickRow(linhas, 0);
        clickRow(search(lp.get(), R.id.lp_ponto, ""), 1);

        home.findViewById(R.id.main_menu_linhas).performClick();
        // A second, new instance of the screen.
        ActivityController<Activity> byLine = next(home);
        ListView linha = search(byLine.get(), R.id.lp_linha, "004");
        waitFor(() -> linha.getAdapter().getCount() == 1);
        clickRow(linha, 0);
        ListView pontos = search(byLine.get(), R.id.lp_ponto, "Rua");
        waitFor(() -> pontos.getAdapter().getCount() == 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sl_input)).setText("");
        waitFor(() -> pontos.getAdapter().getCount() == 6);

        home.findViewById(R.id.main_menu_linhas).performClick();
        ActivityController<Activity> byStop = next(home);
        ListView ponto = search(byStop.get(), R.id.lp_ponto, "tocantins");
        waitFor(() -> ponto.getAdapter().getCount() == 1);
        clickRow(ponto, 0);
        ListView linhasNoPonto = search(byStop.get(), R.id.lp_linha, "004");
        // With stop 1007 chosen, "004" matches one of the lines serving it.
        waitFor(() -> linhasNoPonto.getAdapter().getCount() == 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sl_input)).setText("");
        // lines 001 and 004 stop at 1007
        waitFor(() -> linhasNoPonto.getAdapter().getCount() == 2);
    }

    @Test
    public void recentSearchesListOpensTheStopOrShowsEmpty() throws Exception {
        InicioActivity home = Launcher.openHome();
        home.findViewById(R.id.main_menu_pesquisas).performClick();
        // With no saved searches, the recent list shows its empty view.
        Activity empty = next(home).get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView).getVisibility());

        Ponto searched = new Ponto();
        searched.setCodigoPonto(1001);
        searched.setCodigoLinha("003");
        // saveLastItem stores the pair as a finished search would, with only the two codes set on
        // the Ponto.
        new SearchHelper(home).saveLastItem(searched);
        home.findViewById(R.id.main_menu_pesquisas).performClick();
        // A new instance is opened so the screen reads the saved pair when it starts.
        Activity ultimas = next(home).get();
        ListView list = ultimas.findViewById(R.id.lastSearchesList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row turns the codes into "code - name" texts for both the line and the stop.
        assertEquals("003 - Praça Cívica - Setor Universitário", text(row, R.id.lastSLinha));
        assertEquals("1001 - Praça Cívica", text(row, R.id.lastSPonto));
        // Tapping the row starts the details screen for that pair.
        clickRow(list, 0);

        Intent details = shadowOf(ultimas).getNextStartedActivity();
        assertEquals(PontoDetalhesActivity.class.getName(), details.getComponent().getClassName());
        Ponto p = (Ponto) details.getSerializableExtra("ponto");
        assertEquals(Integer.valueOf(1001), p.getCodigoPonto());
        assertEquals("003", p.getCodigoLinha());
    }
}
