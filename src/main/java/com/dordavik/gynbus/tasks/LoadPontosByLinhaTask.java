/*
 * Fetches the autocomplete stops of the first Linha passed to execute, from a PontosAdapter built
 * on the background thread; the class overrides no other step.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;

import com.dordavik.gynbus.data.adapters.PontosAdapter;
import com.dordavik.gynbus.models.Linha;
import com.dordavik.gynbus.models.Ponto;

import java.util.List;

public class LoadPontosByLinhaTask extends UAsyncTask<Linha, Void, List<Ponto>> {

    private PontosAdapter pontosDbAdapter;

    public LoadPontosByLinhaTask(Context context) {
        super(context);
    }

    @Override
    protected List<Ponto> doInBackground(Linha... args) {

        pontosDbAdapter = new PontosAdapter(context);

        // Only args[0] is read, so extra lines passed to execute are ignored.
        return pontosDbAdapter.getAllAutoComplete(args[0]);
    }

}
