/*
 * Fetches the map points of a line's route in one direction and keeps each fetched list in an
 * application-wide map, so later requests for the same line and direction skip the network.
 * doInBackground takes the line code and the direction as its two params. It returns the stored
 * list when there is one; otherwise it issues a GET and turns the coordinate array into LatLng
 * values. onPostExecute logs the point count, or on a null result shows a toast that depends on
 * the direction.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.R;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTrajetoTask extends UAsyncTask<String, Integer, ArrayList<LatLng> >{
	
	private String codigoLinha;
	private String type;
	
	public LoadTrajetoTask(Context context) {
		super(context);
	}	
	
	@Override
    protected ArrayList<LatLng> doInBackground(String... params) {
        codigoLinha = params[0];
		type = params[1];
		
		ArrayList<LatLng> requestedPoints = null;

		// The key is the line code followed directly by the direction, so "020" and "ida" give
		// "020ida".
		String key = codigoLinha+type;
		HashMap<String, ArrayList<LatLng>> pointsCurrentTrajeto = GynbusApplication.getPointsCurrentTrajeto();
		
		if(pointsCurrentTrajeto.containsKey(key)){
			requestedPoints = pointsCurrentTrajeto.get(key);
		}else{
            // The path is the route endpoint, then the line code, a slash and the direction.
            JSONObject json = HttpClient.SendHttpGet(Commons.apiUrl("rotas/trajeto")+params[0]+"/"+type);
            requestedPoints = new ArrayList<>();
            requestedPoints.clear();

            // A response without "coordenadas" raises JSONException, and a null response raises
            // NullPointerException at getJSONArray; both make the result null, while an empty
            // array gives an empty list that is still stored.
            try {
                JSONArray coord = json.getJSONArray("coordenadas");
                if(coord.length()>0){
                    int count = coord.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject point = coord.getJSONObject(i);
                        requestedPoints.add(new LatLng(point.getDouble("latitude"), point.getDouble("longitude")));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                requestedPoints = null;
            } catch (NullPointerException ex) {
                ex.printStackTrace();
                requestedPoints = null;
            }
            // A failed request is not kept, so the next call asks the server again.
            if (requestedPoints != null) {
                pointsCurrentTrajeto.put(key, requestedPoints);
                GynbusApplication.setPointsCurrentTrajeto(pointsCurrentTrajeto);
            }
		}
		return requestedPoints;
    }

    @Override
    protected void onPostExecute(ArrayList<LatLng> result) {
        super.onPostExecute(result);
        if(result != null)
            Log.v(LOG_TAG, "Numero de pontos: "+result.size());
        else{
            Log.v(LOG_TAG, "Nenhum Favorito encontrado");
            // Any direction other than "ida" selects the return-trip message.
            int res = (type.equals("ida"))?R.string.trajeto_ida_nao_encontrado:R.string.trajeto_volta_nao_encontrado;
            Toast.makeText(context, context.getString(res), Toast.LENGTH_SHORT).show();
        }
    }
}
