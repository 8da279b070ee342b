/*
 * Loads the stops of the line whose code is the first param from PontosAdapter on the background
 * thread, then logs the count or shows a "no stops found" toast when the result is null.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.data.adapters.PontosAdapter;
import com.dordavik.gynbus.models.Ponto;

import java.util.ArrayList;

public class RequestPontosTrajetoTask extends UAsyncTask<String,Integer,ArrayList<Ponto>> {

    public RequestPontosTrajetoTask(Context context) {
		super(context);
	}

	@Override
    protected ArrayList<Ponto> doInBackground(String... params) {
		
		ArrayList<Ponto> pontos;
		
		PontosAdapter adapter = new PontosAdapter(context);
		Log.v(LOG_TAG, " Linha: "+params[0]);
		// The line code goes to the adapter as given, with no check for null or empty.
		pontos = adapter.getPontosByLinha(params[0]);

        return pontos;
    }

    @Override
    protected void onPostExecute(ArrayList<Ponto> result) {
        super.onPostExecute(result);
        // An empty list logs zero; only a null result produces the toast.
        if(result != null) {
            Log.v(LOG_TAG, "Numero de pontos: " + result.size());
        } else {

            Log.v(LOG_TAG, "Nenhum ponto encontrado");
            Toast.makeText(context, context.getString(R.string.nenhum_ponto_encontrado), Toast.LENGTH_SHORT).show();
        }
    }
}
