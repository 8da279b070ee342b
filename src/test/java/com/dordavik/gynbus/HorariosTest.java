/*
 * Tests the stop details screen and the timetable screens against a stub server whose clock is
 * fixed, so every minutes figure can be checked exactly. Each test starts the server at 10:07 and
 * opens screens through Robolectric. It then polls with waitFor until the loaded text appears.
 * Some tests move the server clock to check reloads and forecasts. Others stop the server or the
 * network to check the error dialogs.
 */
package com.dordavik.gynbus;

import static com.dordavik.gynbus.LinhasPontosTest.clickRow;
import static com.dordavik.gynbus.LinhasPontosTest.next;
import static com.dordavik.gynbus.LinhasPontosTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dordavik.gynbus.data.SearchHelper;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;
import com.dordavik.gynbus.ui.InicioActivity;
import com.dordavik.gynbus.ui.PontoDetalhesActivity;
import com.dordavik.gynbus.ui.TabelaDetalhesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Clock;
import java.time.Duration;
import java.time.ZonedDateTime;

import stubserver.StubServer;

/** Stop details with the next arrivals (PontoDetalhesActivity) and timetables (TabelaActivity). */
@RunWith(RobolectricTestRunner.class)
public class HorariosTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Launcher.port());
        // 10:07 is the default time, and the expected minutes in each test are counted from it.
        at(10, 7);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A Wednesday, at the given time. */
    private void at(int hour, int minute) {
        // Only the server's clock is fixed; the app's own clock and looper time are left as they
        // are.
        server.clock = Clock.fixed(ZonedDateTime.of(2024, 3, 6, hour, minute, 0, 0, StubServer.ZONE).toInstant(),
                StubServer.ZONE);
    }

    /** Opens the details of a stop and line with the intent the recent searches build. */
    private PontoDetalhesActivity openDetails(int codigoPonto, String codigoLinha) throws Exception {
        return openDetails(Launcher.openHome(), codigoPonto, codigoLinha);
    }

    private PontoDetalhesActivity openDetails(Activity home, int codigoPonto, String codigoLinha) {
        Ponto p = new Ponto();
        p.setCodigoPonto(codigoPonto);
        p.setCodigoLinha(codigoLinha);
        // The Ponto is passed as a Serializable extra named "ponto", which is the key the details
        // screen reads.
        Intent i = new Intent(home, PontoDetalhesActivity.class).putExtra("ponto", p);
        PontoDetalhesActivity d = Robolectric.buildActivity(PontoDetalhesActivity.class, i).setup().get();
        // A short idle lets the screen start its load before the test begins polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return d;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return LinhasPontosTest.text(v, id);
    }

    private static void waitForMinutes(Activity d, String minutes) throws Exception {
        // The test waits for the exact text, because the arrival count is filled in once the load
        // ends.
        waitFor(() -> text(d, R.id.minutosFaltantes).equals(minutes));
    }

    private static void click(Activity a, int id) { // then lets ButterKnife take the next click
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsShowArrivalsSwitchLineAndOfferTimetableStreetViewAndFavourite() throws Exception {
        PontoDetalhesActivity d = openDetails(1001, "001");
        // 001 leaves its first stop every 15 min from 05:00 and reaches 1001 9 min later: 10:09, 10:24
        waitForMinutes(d, "02");
        assertEquals("001", text(d, R.id.numLinha));
        assertEquals("PRAÇA CÍVICA", text(d, R.id.nomeCurrentPonto));
        assertEquals("MINUTOS", text(d, R.id.minutosFaltantesLabel));
        // From 10:07, the next bus at 10:09 gives "02" and the one after at 10:24 gives 10:24 −
        // 10:07 = 17 minutes.
        assertEquals("17 MINUTOS", text(d, R.id.nextTime));
        ListView outras = d.findViewById(R.id.listOutrasLinhas);
        assertEquals(4, outras.getAdapter().getCount());
        View row = outras.getAdapter().getView(0, null, outras);
        assertEquals("002", text(row, R.id.numNextPonto));
        assertEquals("9", text(row, R.id.tempoNextPonto));

        clickRow(outras, 1);
        waitForMinutes(d, "23");
        assertEquals("003", text(d, R.id.numLinha));

        click(d, R.id.btn_tabela);
        Intent tabela = shadowOf(d).getNextStartedActivity();
        assertEquals(TabelaDetalhesActivity.class.getName(), tabela.getComponent().getClassName());
        // The timetable is opened for the line shown at that moment, 003, not the one the screen
        // started with.
        assertEquals("003", ((Linha) tabela.getSerializableExtra("linha")).getCodigo());
        click(d, R.id.visao_rua_btn);
        Intent rua = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rua.getAction());
        // The intent views a map URI ending with the stop's coordinates.
        assertTrue(rua.getDataString().endsWith("layer=c&cbll=-16.6975,-49.2544"));

        Ponto pair = new Ponto();
        pair.setCodigoPonto(1001);
        pair.setCodigoLinha("003");
        SearchHelper helper = new SearchHelper(d);
        click(d, R.id.btFavStateInactive);
        Dialog saving = ShadowDialog.getLatestDialog();
        // The test waits both for the saving dialog to close and for the id to be set, before the
        // active star is checked.
        waitFor(() -> !saving.isShowing() && helper.getPontoLinhaFavoriteId(pair) != 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btFavStateActive).getVisibility());
        click(d, R.id.btFavStateActive);
        waitFor(() -> helper.getPontoLinhaFavoriteId(pair) == 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btFavStateInactive).getVisibility());
    }

    @Test
    public void detailsReloadAfterSixtySecondsAndOnPull() throws Exception {
        PontoDetalhesActivity d = openDetails(1001, "001");
        waitForMinutes(d, "02");
        // At 10:08, after 59 seconds the value must still be "02". Two more seconds pass the
        // 60-second reload, which shows 10:09 − 10:08 = 1 minute.
        at(10, 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("02", text(d, R.id.minutosFaltantes));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForMinutes(d, "01");

        // At 10:10 the next bus is 10:24, so "14" can only come from the pull reload.
        at(10, 10);
        ViewGroup swipe = d.findViewById(R.id.swiperefresh);
        long t = SystemClock.uptimeMillis();
        int x = swipe.getWidth() / 2;
        // A drag of about 800 px down, in steps of 20, goes beyond the distance the refresh layout
        // needs to trigger.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        // the spinner's animation, which Robolectric doesn't draw, ends and calls the refresh listener
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int k = 0; k < swipe.getChildCount(); k++) {
            if (swipe.getChildAt(k).getAnimation() != null) {
                end.invoke(swipe.getChildAt(k));
            }
        }
        waitForMinutes(d, "14");
    }

    @Test
    public void failedLoadOffersRetryAndTimetableForecastIsApproximate() throws Exception {
        InicioActivity home = Launcher.openHome();
        // The server is stopped before the screen opens, so the first load fails and the not-found
        // dialog is shown.
        server.stop();
        PontoDetalhesActivity d = openDetails(home, 1001, "003");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(d.getString(R.string.horarios_not_found)));

        // The server is started again on the same port, so the retry reaches it.
        server = StubServer.start(Launcher.port());
        // 003 leaves 1001, its first stop, at 10:30: not out yet, so a timetable forecast
        at(10, 20);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMinutes(d, "10");
        assertEquals("MIN *APRÓX.", text(d, R.id.minutosFaltantesLabel));
        assertEquals("40 MINUTOS", text(d, R.id.nextTime));
    }

    @Test
    public void tabelaFiltersLinesKeepsTheLineAndShowsItsTimetable() throws Exception {
        InicioActivity home = Launcher.openHome();
        home.findViewById(R.id.main_menu_tabela).performClick();
        Activity tabela = next(home).get();
        ListView linhas = tabela.findViewById(R.id.sl_list);
        // The list starts with all five lines. Both "centro" and "004" narrow it to one line.
        assertEquals(5, linhas.getAdapter().getCount());
        ((EditText) tabela.findViewById(R.id.sl_input)).setText("centro");
        waitFor(() -> linhas.getAdapter().getCount() == 1);
        ((EditText) tabela.findViewById(R.id.sl_input)).setText("004");
        waitFor(() -> linhas.getAdapter().getCount() == 1);
        clickRow(linhas, 0);
        // Picking a line stores it as the latest searched line before the timetable opens.
        assertEquals("004", new SearchHelper(home).getLastSearchedLinhas().get(0).getCodigo());

        Activity detalhes = next(tabela).get();
        assertEquals("004 - Circular Centro", text(detalhes, R.id.tabela_linha_info));
        ListView pinned = detalhes.findViewById(R.id.pinnedList);
        waitFor(() -> pinned.getAdapter() != null && pinned.getAdapter().getCount() > 0);
        // per day kind a pinned header, then one row per hour (004: every 12 min on weekdays from 05:00)
        assertEquals(0, pinned.getAdapter().getItemViewType(0));
        assertEquals("Dias úteis", text(pinned.getAdapter().getView(0, null, pinned), R.id.tabela_row_bold));
        View first = pinned.getAdapter().getView(1, null, pinned);
        assertEquals(1, pinned.getAdapter().getItemViewType(1));
        assertEquals("05h", text(first, R.id.tabela_row_bold));
        assertEquals("00 12 24 36 48", text(first, R.id.tabela_row_regular));
        // The last item is a type-0 row that holds a note starting with the line's name.
        View note = pinned.getAdapter().getView(pinned.getAdapter().getCount() - 1, null, pinned);
        assertEquals(0, pinned.getAdapter().getItemViewType(pinned.getAdapter().getCount() - 1));
        assertTrue(text(note, R.id.tabela_row_regular).startsWith("004 - Circular Centro"));
    }

    @Test
    public void tabelaWithoutConnectionShowsDialogThatCloses() throws Exception {
        InicioActivity home = Launcher.openHome();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection as soon as it opens, before any
        // request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        Linha linha = new Linha();
        linha.setCodigo("004");
        Intent i = new Intent(home, TabelaDetalhesActivity.class).putExtra("linha", linha);
        Activity detalhes = Robolectric.buildActivity(TabelaDetalhesActivity.class, i).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the dialog's positive button finishes the timetable screen.
        assertTrue(detalhes.isFinishing());
    }
}
