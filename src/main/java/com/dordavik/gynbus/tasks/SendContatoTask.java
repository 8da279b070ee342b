/*
 * Records a "Contact" event on every run. It then copies the five fields of the first Contato into
 * a JSON object under fixed keys and returns the server's JSON reply to the POST.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;
import com.dordavik.gynbus.models.Contato;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task para enviar os dados de Contato para armazenar no servidor
 * através do metodo http POST
 *
 */
public class SendContatoTask extends UAsyncTask<Contato, Integer, JSONObject> {

    public SendContatoTask(Context context) {
		super(context);
	}

	@Override
	protected JSONObject doInBackground(Contato... params) {
        // Facebook Log
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("Contact");

		JSONObject json = new JSONObject();
		
		Contato contato = params[0];

        try {
            // Each put may throw JSONException; if one does, the remaining fields are skipped and
            // no request is sent.
            json.put("nome", contato.getNome());
            json.put("email", contato.getEmail());
            json.put("telefone", contato.getTelefone());
            json.put("mensagem", contato.getMensagem());
            json.put("assunto", contato.getAssunto());
            
            return HttpClient.SendHttpPost(Commons.apiUrl("contato"), json);
		} catch (JSONException e) {
			// A build error gives null, the same result a caller may get from the request itself.
			return null;
		}
	}

}
