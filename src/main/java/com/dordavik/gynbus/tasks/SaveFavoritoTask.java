/*
 * Saves a favourite: on the main thread it first records a "favorite" analytics event, then on the
 * background thread it pushes the favourite to the online service when it is marked as synced and
 * stores it locally.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.online.Favoritos;

public class SaveFavoritoTask extends UAsyncTask<Favorito, Void, Integer> {
	
	
	public SaveFavoritoTask(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute() {
        // Firebase Log
        Bundle bundle = new Bundle();
        // The event goes out before the base class may open the dialog, so it is logged for every
        // execution, whatever the save's outcome.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ponto");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("favorite", bundle);
        super.onPreExecute();
    }

	@Override
	protected Integer doInBackground(Favorito... params) {
		Favorito favorito = params[0];
		FavoritosAdapter adapter = new FavoritosAdapter(context);
		
		// A sync value of exactly 1 sends the favourite to the web service and then resets the
		// flag to 0, so the local copy is stored with 0.
		if(favorito.getSync() == 1){
			Favoritos favoritosWS = Favoritos.getInstance(context);
			favoritosWS.save(favorito);
			favorito.setSync(0);
		}
		// The result is the id that FavoritosAdapter.save returns for the stored row.
		int id = adapter.save(favorito);
		return id;
	}

}
