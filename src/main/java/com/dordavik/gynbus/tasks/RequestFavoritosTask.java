/*
 * Loads every stored favourite from FavoritosAdapter on the background thread and hands the list
 * on as the result; on the main thread it logs how many there are, or shows a "none found" toast
 * when the list is null.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.data.adapters.FavoritosAdapter;
import com.dordavik.gynbus.models.Favorito;

import java.util.ArrayList;

public class RequestFavoritosTask extends UAsyncTask<Void,Integer,ArrayList<Favorito>> {

    public RequestFavoritosTask(Context context,boolean showRefresh) {
        super(context);
        // showRefresh is a UAsyncTask field; false stops onPreExecute from opening the progress
        // dialog.
        this.showRefresh = showRefresh;
    }

    @Override
    protected ArrayList<Favorito> doInBackground(Void... params) {
        FavoritosAdapter adapter = new FavoritosAdapter(context);
        return adapter.getAll();
    }

    @Override
    protected void onPostExecute(ArrayList<Favorito> result) {
        super.onPostExecute(result);
        // Only a null list counts as nothing found; an empty list just logs a count of zero.
        if (result != null)
            Log.v(LOG_TAG, "Numero de favoritos: " + result.size());
        else {
            Log.v(LOG_TAG, "Nenhum Favorito encontrado");
            // Exibe a Toast em tela;
            Toast.makeText(context, context.getString(R.string.nenhum_favorito_encontrado), Toast.LENGTH_SHORT).show();
        }
    }
}
