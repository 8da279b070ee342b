/*
 * Looks up the stops within a distance of a location through PontosAdapter on the background
 * thread. The location and the choice of progress dialog come in through the constructor, and the
 * distance comes in as the first param. onPostExecute logs the count, or shows a toast when the
 * result is null.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.data.adapters.PontosAdapter;
import com.dordavik.gynbus.models.Ponto;

import java.util.ArrayList;

public class RequestPontosRaioTask extends UAsyncTask<Integer,Integer,ArrayList<Ponto>> {

    /**
     * This is the centre of the search, set at construction and read in doInBackground; toString
     * is called on it there, so it must not be null.
     */
    Location location;

    public RequestPontosRaioTask(Context context, Location location, boolean showRefresh) {
        super(context);
        this.location = location;
        this.showRefresh = showRefresh;
    }

	@Override
    protected ArrayList<Ponto> doInBackground(Integer...params) {
		
		ArrayList<Ponto> pontos;
		
		PontosAdapter adapter = new PontosAdapter(context);
		Log.v(LOG_TAG, "Location: "+location.toString()+" Distance: "+params[0]);
		// params[0] is the distance, passed unchanged with the location.
		pontos = adapter.getPontosByLocation(location,params[0]);

        return pontos;
    }

    @Override
    protected void onPostExecute(ArrayList<Ponto> result) {
        super.onPostExecute(result);
        if(result != null) {
            Log.v(LOG_TAG, "Numero de pontos: " + result.size());
        } else {
            Log.v(LOG_TAG, "Nenhum ponto encontrado");
            Toast.makeText(context, context.getString(R.string.nenhum_ponto_raio), Toast.LENGTH_SHORT).show();
        }
    }
}
