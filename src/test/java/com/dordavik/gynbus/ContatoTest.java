/*
 * Tests the contact screen against a stub server that is started on the launcher's port before
 * each test and stopped after it. Each test fills the form through small helpers, picks a subject
 * from the chooser dialog by its position, and submits. It then judges the outcome only by the
 * text of the latest toast: sent, required fields missing, or refused by the server. It also
 * checks what the form keeps or clears afterwards.
 */
package com.dordavik.gynbus;

import static com.dordavik.gynbus.Launcher.await;
import static com.dordavik.gynbus.SettingsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavik.gynbus.ui.ContatoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The contact form (ContatoActivity): subject, required fields, the message POSTed to contato. */
@RunWith(RobolectricTestRunner.class)
public class ContatoTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test means no message or state carries over from one test to the next.
        server = StubServer.start(Launcher.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void fill(ContatoActivity c, String nome, String email, String mensagem) {
        ((EditText) c.findViewById(R.id.contatoNome)).setText(nome);
        ((EditText) c.findViewById(R.id.contatoEmail)).setText(email);
        ((EditText) c.findViewById(R.id.contatoMensagem)).setText(mensagem);
    }

    private static void chooseSubject(ContatoActivity c, int item) {
        // The subject field opens an alert dialog list, and clickOnItem picks by position. Item 1
        // gives "Sugestão", so these tests depend on the order of that list.
        c.findViewById(R.id.contatoAssunto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String text(ContatoActivity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    private static void sendAndAwaitToast(ContatoActivity c) throws InterruptedException {
        // Clearing earlier toasts makes the await below wait for the toast of this click. Without
        // it, a second send in the same test would see the first toast and return at once.
        ShadowToast.reset();
        c.findViewById(R.id.contatoSubmit).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void messageFromDrawerIsSentAndFormCleared() throws Exception {
        ((ListView) Launcher.openHome().findViewById(R.id.drawer_menu_listview)).performItemClick(null, 5, 5);
        ContatoActivity c = started(ContatoActivity.class);
        chooseSubject(c, 1);
        assertEquals("Sugestão", text(c, R.id.contatoAssunto));
        fill(c, "Ana", "ana@example.com", "Mais linhas, por favor.");

        sendAndAwaitToast(c);
        assertEquals(c.getString(R.string.contact_sended_ok), ShadowToast.getTextOfLatestToast());
        // Joining the three fields lets a single assertion require all of them to be empty.
        assertEquals("", text(c, R.id.contatoNome) + text(c, R.id.contatoEmail) + text(c, R.id.contatoMensagem));
        // "Assunto" is the placeholder the subject field shows when no subject is chosen, so the
        // send also reset the subject.
        assertEquals("Assunto", text(c, R.id.contatoAssunto));
        assertTrue(c.findViewById(R.id.contatoSubmit).isEnabled());

        // The cleared form asks for a subject again.
        fill(c, "Ana", "ana@example.com", "Outra mensagem.");
        sendAndAwaitToast(c);
        // The fields are full but the subject was reset, so the form is refused as incomplete.
        assertEquals(c.getString(R.string.contact_campos_obrigatorios), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFieldsSendNothing() throws Exception {
        // This opens the form directly rather than through the drawer.
        ContatoActivity c = Robolectric.buildActivity(ContatoActivity.class).setup().get();
        fill(c, "Ana", "ana@example.com", "Mensagem");
        sendAndAwaitToast(c);   // no subject
        assertEquals(c.getString(R.string.contact_campos_obrigatorios), ShadowToast.getTextOfLatestToast());

        // The transport subject warns that the app is not the operator.
        chooseSubject(c, 4);
        // Choosing subject 4 opens a further dialog, which has to be closed before the form can be
        // used again.
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.contatoDialogClose).performClick();
        assertFalse(warning.isShowing());

        // A message of spaces only counts as empty, just like a missing subject.
        fill(c, "Ana", "ana@example.com", "   ");
        sendAndAwaitToast(c);   // blank message
        assertEquals(c.getString(R.string.contact_campos_obrigatorios), ShadowToast.getTextOfLatestToast());
        assertEquals("Ana", text(c, R.id.contatoNome));
        assertTrue(c.findViewById(R.id.contatoSubmit).isEnabled());
    }

    @Test
    public void refusedMessageShowsErrorAndKeepsForm() throws Exception {
        ContatoActivity c = Robolectric.buildActivity(ContatoActivity.class).setup().get();
        chooseSubject(c, 0);
        // The form itself accepts this address, so the refusal and the error toast come from the
        // server.
        fill(c, "Ana", "sem-arroba", "Mensagem");   // the server refuses an e-mail without @
        sendAndAwaitToast(c);
        assertEquals(c.getString(R.string.contact_sended_error), ShadowToast.getTextOfLatestToast());
        // On refusal the input is left in place and the button is enabled again, so the user can
        // correct the address and resend.
        assertEquals("sem-arroba", text(c, R.id.contatoEmail));
        assertTrue(c.findViewById(R.id.contatoSubmit).isEnabled());
    }
}
