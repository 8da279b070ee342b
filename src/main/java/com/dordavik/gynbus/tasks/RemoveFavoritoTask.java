/*
 * Deletes a favourite on the background thread, removing it from the online service first when it
 * is marked as synced, then deleting it from the local store through FavoritosAdapter.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;

import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.models.Favorito;
import com.dordavik.gynbus.online.Favoritos;

public class RemoveFavoritoTask extends UAsyncTask<Favorito, Void, Boolean> {

    public RemoveFavoritoTask(Context context) {
        super(context);
    }

    @Override
	protected Boolean doInBackground(Favorito... params) {
		Favorito favorito = params[0];
		FavoritosAdapter adapter = new FavoritosAdapter(context);
		
		// Only a sync value of exactly 1 triggers the remote removal, and the flag is then reset
		// to 0; any other value deletes locally only.
		if(favorito.getSync() == 1) {
			Favoritos favoritosWS = Favoritos.getInstance(context);
			favoritosWS.remove(favorito);
			favorito.setSync(0);
		}
		
		adapter.remove(favorito);
		return true;
	}
}
