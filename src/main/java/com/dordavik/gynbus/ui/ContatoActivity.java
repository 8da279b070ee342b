/*
 * Collects a contact message (name, email, phone, message and a subject picked from
 * Contato.assuntos) and sends it with SendContatoTask. onCreate finds the form views, onStart
 * wires the subject picker and the submit button, and saveContato builds a Contato from the
 * fields, checks it and runs the task. The chosen subject index is kept in assuntoIndex between
 * the picker and saveContato. The submit button stays disabled from the start of a send until its
 * result arrives; then the form is cleared on success, or an error toast is shown.
 */
package com.dordavik.gynbus.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.analytics.TrackedActionBarActivity;
import com.dordavik.gynbus.models.Contato;
import com.dordavik.gynbus.online.RoutineManager;
import com.dordavik.gynbus.tasks.SendContatoTask;
import com.dordavik.gynbus.util.Commons;

import org.json.JSONException;
import org.json.JSONObject;

public class ContatoActivity extends TrackedActionBarActivity implements View.OnClickListener {

    private static final String LOG_TAG = "ContatoActivity";
    private EditText contatoNome;
    private EditText contatoEmail;
    private EditText contatoTelefone;
    private EditText contatoMensagem;
    private TextView contatoSubmit;
    private TextView assuntoTv;

    private ProgressDialog pDialog;
    private Menu menu;

    private AlertDialog dl;

    /**
     * Index of the chosen subject in Contato.assuntos; -1 means none chosen yet, and a successful
     * send sets it back to -1.
     */
    private int assuntoIndex = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contato);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        contatoNome = (EditText) findViewById(R.id.contatoNome);
        contatoEmail = (EditText) findViewById(R.id.contatoEmail);
        contatoTelefone = (EditText) findViewById(R.id.contatoTelefone);
        contatoMensagem = (EditText) findViewById(R.id.contatoMensagem);
        contatoSubmit = (TextView) findViewById(R.id.contatoSubmit);
        assuntoTv = (TextView) findViewById(R.id.contatoAssunto);

        // Paired with RoutineManager.removeNotifications in onPause.
        RoutineManager.runRoutinesOn(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // One builder is shared by every tap on the subject field; each tap sets its title and
        // items again and creates a new dialog from it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        assuntoTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                builder.setTitle("Selecione o assunto:");
                // A checked item of -1 opens the list with nothing preselected, even after a
                // subject was picked before.
                builder.setSingleChoiceItems(Contato.assuntos, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Log.i(LOG_TAG, "Assunto: " + Contato.assuntos[item]);
                        assuntoTv.setText(Contato.assuntos[item]);
                        assuntoIndex = item;
                        // dl is the dialog created just below in this same tap, so it is already
                        // assigned by the time an item can be chosen.
                        dl.dismiss();

                        // this subject shows a full-screen warning dialog
                        if (item == 4) {
                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(ContatoActivity.this);
                            View mView = layoutInflaterAndroid.inflate(R.layout.contato_warning_dialog, null);

                            final Dialog warningDialog = new Dialog(ContatoActivity.this, R.style.AppTheme_NoActionBar_FullScreen);

                            warningDialog.setContentView(mView);

                            ImageView contatoDialogClose = (ImageView) mView.findViewById(R.id.contatoDialogClose);


                            contatoDialogClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    warningDialog.dismiss();
                                }
                            });
                            warningDialog.show();
                        }
                    }
                });
                dl = builder.create();
                dl.show();
            }
        });

        contatoSubmit.setOnClickListener(this);
    }

    /**
     * Always returns true, so every menu item counts as handled, including ids that fall to
     * default.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_options:
                Commons.goTo(this, ConfiguracoesActivity.class);
                break;
            default:
                break;
        }
        return (true);
    }

    @Override
    public void onClick(View v) {
        saveContato();
    }

    private void saveContato() {
        Contato c = new Contato();
        c.setNome(contatoNome.getText().toString());
        c.setEmail(contatoEmail.getText().toString());
        c.setTelefone(contatoTelefone.getText().toString());
        c.setMensagem(contatoMensagem.getText().toString());
        c.setAssunto(assuntoTv.getText().toString());
        c.setAssuntoIndex(assuntoIndex);

        if (c.isValid()) {
            // Disabled so repeated taps cannot start a second send; onPostExecute enables it again
            // whether the send worked or not.
            contatoSubmit.setEnabled(false);

            new SendContatoTask(this){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    pDialog = new ProgressDialog(ContatoActivity.this);
                    pDialog.setTitle(R.string.title_loading);
                    pDialog.setMessage(getString(R.string.contact_sending));
                    pDialog.show();
                }

                @Override
                protected void onPostExecute(JSONObject jsonResponse) {
                    super.onPostExecute(jsonResponse);
                    try {
                        // A null response, a status other than "success", or a missing "status"
                        // key (getString throws) all end in the catch block, so every failure
                        // shows the same error toast.
                        if (jsonResponse != null && jsonResponse.getString("status").equals("success")) {
                            contatoNome.setText("");
                            contatoEmail.setText("");
                            contatoTelefone.setText("");
                            contatoMensagem.setText("");
                            // Puts back the field's default text, so a later saveContato reads
                            // "Assunto" as the subject until a new one is chosen.
                            assuntoTv.setText("Assunto");
                            assuntoIndex = -1;
                            Toast.makeText(context, context.getString(R.string.contact_sended_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            throw new JSONException("Erro ao salvar o contato");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.contact_sended_error), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both outcomes, so the button and the progress dialog never stay
                    // stuck after a send.
                    contatoSubmit.setEnabled(true);
                    if (pDialog != null && pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                }
            }.execute(c);
        } else {
            // Reached when isValid rejects the Contato; nothing is sent and the button stays
            // enabled.
            Toast.makeText(this, getString(R.string.contact_campos_obrigatorios), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        RoutineManager.removeNotifications(this);
    }

    @Override
    public void onBackPressed() {
        // If the superclass throws IllegalStateException while going back, the activity is
        // finished directly instead; either way the slide-out animation is applied.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
